/*
 * Loads tctb_orgmapentity records through BusinessDataServiceHelper and always restricts them to
 * enable = "1". queryOrgMapByIds builds that enabled filter first, optionally narrows it by id,
 * and then passes the combined filter to the private loader.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * @Description 组织映射数据访问层
 */
public class OrgMapDao {

    /**
     * 根据id查询组织映射关系
     * @param ids
     * @return
     */
    public static DynamicObject[] queryOrgMapByIds(List<Long> ids, String selectFields, String orderBy) {
        // The enabled condition is the base filter and the id condition is ANDed onto it, so a
        // disabled record is not returned even when its id is requested.
        QFilter qFilter = buildQfilter();
        // When the id list is empty, no id condition is added, so the call returns every enabled
        // record in the given orderBy.
        if (CollectionUtils.isNotEmpty(ids)) {
            qFilter.and(new QFilter("id", "in", ids));
        }
        return loadOrgMapByQfilter(selectFields, qFilter, orderBy);
    }

    /**
     * 根据过滤条件加载组织映射关系
     * @param selectFields
     * @param qfilter
     * @param orderBy
     * @return
     */
    private static DynamicObject[] loadOrgMapByQfilter(String selectFields, QFilter qfilter, String orderBy) {
        return BusinessDataServiceHelper.load("tctb_orgmapentity", selectFields, new QFilter[]{qfilter}, orderBy);
    }

    /**
     * 只查询已启用的组织映射关系
     * @return
     */
    private static QFilter buildQfilter() {
        return new QFilter("enable", "=", "1");
    }
}
