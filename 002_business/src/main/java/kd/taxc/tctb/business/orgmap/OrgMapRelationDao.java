/*
 * Builds QFilter conditions on tctb_orgmaprelation by group, useorg and status, and runs them
 * through one of two paths. BusinessDataServiceHelper.load returns DynamicObject arrays, and
 * QueryServiceHelper.query returns a DynamicObjectCollection. Each method's return type shows
 * which path it uses, and callers choose the fields through selectFields.
 */
package kd.taxc.tctb.business.orgmap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 组织映射数据访问层
 */
public class OrgMapRelationDao {
    /**
     * 根据组织映射关系id查询组织映射关系数据
     *
     * @param masterId
     * @return
     */
    public static DynamicObject[] queryOrgMapRelationByGroupId(Long masterId, String selectFields) {
        // Matches relations whose group equals masterId, with no status or enable condition.
        QFilter qFilter = new QFilter("group", "=", masterId);
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    /**
     * 根据组织映射关系id查询组织映射关系数据
     *
     * @param masterIds
     * @return
     */
    public static DynamicObject[] queryOrgMapRelationByGroupIds(List<Long> masterIds, String selectFields) {
        QFilter qFilter = new QFilter("group", "in", masterIds);
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    /**
     * 根据申报组织查询，和当前申报组织有关联的组织映射关系
     *
     * @param taxorg
     * @return
     */
    public static DynamicObjectCollection queryOrgMapRelations(Long taxorg, String selectFields) {
        QFilter qFilter = new QFilter("useorg", "=", taxorg);
        return queryBusinessObject("tctb_orgmaprelation", selectFields, new QFilter[]{qFilter});
    }

    /**
     * 根据所属映射关系、申报组织和单据状态查询当前申报组织下对应纳税主体的组织映射关系数据
     *
     * @param masterId
     * @param taxorgs
     * @return
     */
    public static DynamicObject[] queryOrgMapRelations(Long masterId, List<Long> taxorgs, String selectFields) {
        // Three conditions are ANDed (group = masterId, useorg in taxorgs and status = "C"), so a
        // record must satisfy all of them.
        QFilter qFilter = new QFilter("group", "=", masterId);
        qFilter.and(new QFilter("useorg", "in", taxorgs));
        qFilter.and(new QFilter("status", "=", "C"));
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    /**
     * 根据申报组织和所属映射关系查询组织映射关系
     *
     * @param taxorg
     * @param masterId
     * @return
     */
    public static DynamicObjectCollection queryOrgMapRelations(Long taxorg, Long masterId, String selectFields) {
        // Both conditions are ANDed, so only relations of this declaring organisation within the
        // given group are returned.
        QFilter qFilter = new QFilter("useorg", "=", taxorg);
        qFilter.and(new QFilter("group", "=", masterId));
        return queryBusinessObject("tctb_orgmaprelation", selectFields, new QFilter[]{qFilter});
    }
    /**
     * 根据组织id查询和这些组织有关联的组织映射关系
     *
     * @param orgIds
     * @return
     */
    public static DynamicObject[] queryOrgMappingByOrgIds(List<Long> orgIds, String selectFields) {
        QFilter qFilter = new QFilter("useorg", "in", orgIds);
        return loadOrgMapRelationByQfilter(selectFields, qFilter);
    }

    /**
     * 查询业务对象
     * @param entityName "实体名称"
     * @param selectFields "需要查询的字段"
     * @param qFilters Qfilter 对象
     * @return 单据的动态对象 DynamicObject 集合
     */
    public static DynamicObjectCollection queryBusinessObject(String entityName, String selectFields, QFilter[] qFilters) {
        // This is the query path, which OrgMapRelationBusiness.queryBusinessObject also uses
        // directly for arbitrary entities and filters.
        return QueryServiceHelper.query(entityName, selectFields, qFilters);
    }

    /**
     * 组织映射关系
     *
     * @param selectFields
     * @param qfilter
     * @return
     */
    private static DynamicObject[] loadOrgMapRelationByQfilter(String selectFields, QFilter qfilter) {
        // This is the load path; no orderBy is passed here, so the result order is not set by this
        // call.
        return BusinessDataServiceHelper.load("tctb_orgmaprelation", selectFields, new QFilter[]{qfilter});
    }
}
