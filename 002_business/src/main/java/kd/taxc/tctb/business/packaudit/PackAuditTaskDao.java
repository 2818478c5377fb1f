/*
 * Keeps one pack audit task record of entity tctb_packaudittask for each tax organization.
 * Creation first queries the tasks for the given org ids and saves new records only for ids that
 * have none, so repeat calls add nothing for orgs already covered. Deletion removes records by the
 * same org id filter, and all reads go through one private loader that takes a field list and a
 * filter.
 */
package kd.taxc.tctb.business.packaudit;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PackAuditTaskDao {

    /**
     * 根据税金信息业务组织，查询打包整体校验任务
     *
     * @param orgIds
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryPackAuditTaskByOrgIds(List<Long> orgIds) {
        QFilter qfilter = null;
        // A null or empty list does not mean no orgs: the 1 = 1 filter loads every task record.
        if (orgIds != null && orgIds.size() > 0) {
            qfilter = new QFilter("org.id", "in", orgIds);
        } else {
            qfilter = QFilter.of("1 = 1");
        }
        return loadPackAuditTaskByQfilter("id,org", qfilter, null);
    }

    /**
     * 创建打包整体校验任务
     *
     * @param orgIds
     */
    public static void createPackAuditTask(List<Long> orgIds) {
        DynamicObject[] objects = queryPackAuditTaskByOrgIds(orgIds);
        // 获取已存在的税金业务组织
        List<Long> existTaskOrgIds = Stream.of(objects).map(v -> v.getLong("org.id")).collect(Collectors.toList());
        // 筛选出未存在任务生成记录的税金业务组织信息
        List<Long> newOrgIds = orgIds.stream().distinct().filter(v -> !existTaskOrgIds.contains(v)).collect(Collectors.toList());

        // Worked case: orgIds [5, 5, 7] with a task already present for 7 gives existTaskOrgIds
        // [7], newOrgIds [5] after distinct, and one new record for org 5.
        DynamicObject[] saveObjects = new DynamicObject[newOrgIds.size()];
        DynamicObject dynamicObject = null;
        for (int i = 0, size = newOrgIds.size(); i < size; i++) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("tctb_packaudittask");
            dynamicObject.set("org", newOrgIds.get(i));
            saveObjects[i] = dynamicObject;
        }
        // When every org already has a task the array is empty and no save is issued.
        if (saveObjects.length > 0) {
            SaveServiceHelper.save(saveObjects);
        }
    }

    /**
     * 删除打包整体校验任务
     *
     * @param orgIds
     */
    public static void deletePackAuditTask(List<Long> orgIds) {
        QFilter qfilter = new QFilter("org.id", "in", orgIds);
        DeleteServiceHelper.delete("tctb_packaudittask", new QFilter[]{qfilter});
    }


    private static DynamicObject[] loadPackAuditTaskByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        return BusinessDataServiceHelper.load("tctb_packaudittask", selectFields, new QFilter[]{qfilter}, orderBy);
    }


}
