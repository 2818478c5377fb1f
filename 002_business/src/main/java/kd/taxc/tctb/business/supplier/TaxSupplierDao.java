/*
 * Builds QFilter conditions on the "tctb_supplier" entity and loads matching records through
 * BusinessDataServiceHelper, as an array or as a single object. Callers choose which fields to
 * select. The list queries switch to an always-true "1 = 1" filter when their id list is null or
 * empty, so they return every record instead of none. The single query matches supplier.id by
 * equality.
 */
package kd.taxc.tctb.business.supplier;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税收协定供列表对象外表查询
 *
 */
public class TaxSupplierDao {

    /**
     * 根据主键集合(可以为空，为空则查询全部)查询拒付记录
     * @param ids
     */
    public static DynamicObject[] queryTaxSupplierByIds(List<Long> ids,String queryField) {
        QFilter qfilter = null;
        if (ids != null && ids.size() > 0) {
            qfilter = new QFilter("id", "in", ids);
        } else {
            // An empty input therefore loads the whole entity, not an empty result.
            qfilter = QFilter.of("1 = 1");
        }

        return loadTaxSupplierByQfilter(queryField, qfilter,null);
    }
    /**
     * 根据供应商(候补id字段)集合(可以为空，为空则查询全部)查询拒付记录
     * @param supplierIds
     */
    public static DynamicObject[] queryTaxSupplierBySupplierIds(List<Long> supplierIds,String queryField) {
        QFilter qfilter = null;
        if (supplierIds != null && supplierIds.size() > 0) {
            // Filters on the linked supplier's id, not on the record's own id.
            qfilter = new QFilter("supplier.id", "in", supplierIds);
        } else {
            qfilter = QFilter.of("1 = 1");
        }

        return loadTaxSupplierByQfilter(queryField, qfilter,null);
    }
    /**
     * 根据供应商(候补id字段)id查询拒付记录(单个查询)
     * @param supplierId
     */
    public static DynamicObject queryTaxSupplierBySupplierId(Long supplierId,String queryField) {

        // This query does not check for null the way the list queries check for empty input.
        QFilter qfilter = new QFilter("supplier.id", "=", supplierId);

        return loadSingleTaxSupplierByQfilter(queryField, qfilter);
    }


    /**
     * Both callers pass null for orderBy, so no sort order is requested.
     */
    private static DynamicObject[] loadTaxSupplierByQfilter(String selectFields, QFilter qfilter,String orderBy) {
        return BusinessDataServiceHelper.load("tctb_supplier",
                selectFields, new QFilter[]{qfilter},orderBy);
    }

    private static DynamicObject loadSingleTaxSupplierByQfilter(String selectFields, QFilter qfilter) {
        return BusinessDataServiceHelper.loadSingle("tctb_supplier",
                selectFields, new QFilter[]{qfilter});
    }
}
