/*
 * Reads one row of any named entity, selected by its id, through a query call.
 */
package kd.taxc.tctb.business.provision;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 按id查询单条实体数据
 */
public class TaxProvisionBusiness {

    public static DynamicObject queryOneEntityData(String entityName,String selectFields,Long id){
        // The caller picks the entity and the columns, and only the id is fixed as the filter.
        QFilter idFilter = new QFilter("id", "=", id);
        return QueryServiceHelper.queryOne(entityName, selectFields, new QFilter[]{idFilter});
    }
}
