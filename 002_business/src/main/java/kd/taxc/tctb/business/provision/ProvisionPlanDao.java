package kd.taxc.tctb.business.provision;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ProvisionPlanDao {


    /**
     * 按主键ID批量查询计提计划
     *
     * @param ids          主键ID
     * @param selectFields 查询字段列表
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryProvisionPlanByIds(List<Long> ids, String selectFields) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return loadProvisionPlanByQfilter(selectFields, qFilter);
    }

    /**
     * 按维度批量查询计提计划
     *
     * @param taxsystemIds 税制列表
     * @param taxtypeIds   税种列表
     * @param taxareaIds   税区列表
     * @param queryField   查询字段列表
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryProvisionPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds, Set<Long> taxareaIds, String queryField) {
        // The three conditions are independent IN filters. Any combination of the given ids
        // matches, not only the triples that were passed in.
        QFilter qfilter = new QFilter("taxsystem.id", "in", taxsystemIds);
        qfilter.and("taxtype.id", "in", taxtypeIds);
        qfilter.and("taxarea.id", "in", taxareaIds);
        return loadProvisionPlanByQfilter(queryField, qfilter);
    }

    /**
     * 通用查询方法
     *
     * @param selectFields 查询字段
     * @param qfilter      查询条件
     * @return DynamicObject[]
     */
    private static DynamicObject[] loadProvisionPlanByQfilter(String selectFields, QFilter qfilter) {
        // Every query in this class loads from itp_proviston_plan and uses the caller's field
        // list. Fields not listed are not loaded.
        return BusinessDataServiceHelper.load("itp_proviston_plan", selectFields, new QFilter[]{qfilter});
    }
}
