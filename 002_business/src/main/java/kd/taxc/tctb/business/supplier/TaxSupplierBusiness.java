/*
 * Runs static queries on "tctb_supplier" records, passing each through TaxSupplierDao with one
 * field list that covers the header fields and the entry_treaty rows. The class also checks
 * whether a record exists by id. It maps record ids to their linked supplier ids and builds a text
 * key from a treaty entry row.
 */
package kd.taxc.tctb.business.supplier;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 税收协定优惠模块，业务层
 *
 */
public class TaxSupplierBusiness {

    /**
     * 根据id查询拒付记录
     * @param ids
     */
    public static DynamicObject[] queryTaxSupplierByIds(List<Long> ids) {
        // The three query methods each pass the same field list, so a field added here must also
        // be added to the other two to keep their results alike.
        return TaxSupplierDao.queryTaxSupplierByIds(
                ids,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,supplier," +
                        "entry_treaty,entry_treaty.seq,entry_treaty.treatyname,entry_treaty.treatyagreement,entry_treaty.startdate,entry_treaty.enddate"
        );
    }
    /**
     * 根据供应商id查询拒付记录
     * @param supplierIds
     */
    public static DynamicObject[] queryTaxSupplierBySupplierIds(List<Long> supplierIds) {
        // Matches on the linked supplier's id, not the record id; a null or empty list loads every
        // record.
        return TaxSupplierDao.queryTaxSupplierBySupplierIds(
                supplierIds,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,supplier," +
                        "entry_treaty,entry_treaty.seq,entry_treaty.treatyname,entry_treaty.treatyagreement,entry_treaty.startdate,entry_treaty.enddate"
        );
    }
    /**
     * 根据供应商id查询拒付记录
     * @param supplierId
     */
    public static DynamicObject queryTaxSupplierBySupplierId(Long supplierId) {
        // Single-record form of the supplier lookup, loading one object instead of an array.
        return TaxSupplierDao.queryTaxSupplierBySupplierId(
                supplierId,
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,supplier," +
                        "entry_treaty,entry_treaty.seq,entry_treaty.treatyname,entry_treaty.treatyagreement,entry_treaty.startdate,entry_treaty.enddate"
        );
    }

    /**
     * Queries the "tctb_supplier" entity directly instead of going through the DAO.
     */
    public static boolean existTaxSupplier(Long id) {
        return QueryServiceHelper.exists("tctb_supplier", id);
    }

    /**
     * A null or empty ids list loads every record through the DAO, and records with no supplier
     * are dropped, so the result can be shorter than the input.
     */
    public static List<Long> getSupplierIdsByIds(List<Long> ids) {
        //查询supplier单据上表单带出的供应商字段
        DynamicObject[] coll = TaxSupplierDao.queryTaxSupplierByIds(ids, "supplier");
        //过滤出供应商不为空的id，然后得到这些id的集合
        List<Long> supplierIds = Stream.of(coll).filter(v -> v.getDynamicObject("supplier") != null)
                .map(v -> v.getDynamicObject("supplier").getLong("id")).collect(Collectors.toList());
        // The list is built fresh from the loaded records, one entry per record that has a
        // supplier.
        return supplierIds;
    }

    public static String getEntryDimKey(DynamicObject object) {
        String keyFormat = "%1$1s_%2$s";
        // Reads unprefixed treatyname and treatyagreement, so the object must be an entry_treaty
        // row; for example, name "X" and agreement "Y" give "X_Y".
        return String.format(keyFormat,object.getString("treatyname"), object.getString("treatyagreement"));
    }
}
