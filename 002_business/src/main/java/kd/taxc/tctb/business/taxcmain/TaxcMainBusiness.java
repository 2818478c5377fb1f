/*
 * Loads tax main records from tctb_tax_main by organization numbers, organization ids or record
 * ids. The two organization-based lookups also limit the result to one taxation system. They then
 * cut the tax category entries down to corporate income tax rows in memory.
 */
package kd.taxc.tctb.business.taxcmain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 纳税主体信息（tctb_tax_main）查询
 */
public class TaxcMainBusiness {

    private static final String ENTITY = "tctb_tax_main";
    private static final String TAX_CIT = "qysds";// 企业所得税

    /**
     * 按组织编码查询税收制度下的纳税主体信息，税种分录只保留企业所得税
     */
    public static DynamicObject[] loadTaxcMainQysdsByOrgNums(List<String> orgNums, Long taxationsysId) {
        return loadQysds(new QFilter("orgid.number", "in", orgNums), taxationsysId);
    }

    /**
     * 按组织id查询税收制度下的纳税主体信息，税种分录只保留企业所得税
     */
    public static DynamicObject[] loadTaxcMainQysdsByOrgIds(List<Long> orgIds, Long taxationsysId) {
        return loadQysds(new QFilter("orgid", "in", orgIds), taxationsysId);
    }

    /**
     * 按id查询纳税主体信息
     */
    public static DynamicObject[] getTaxMainInfoByIds(List<Long> ids) {
        // Entries returned here are not filtered, so every tax category row is present.
        return BusinessDataServiceHelper.load(ENTITY, "id,orgid,taxorg,taxationsys,categoryentryentity",
                new QFilter[]{new QFilter("id", "in", ids)});
    }

    private static DynamicObject[] loadQysds(QFilter orgFilter, Long taxationsysId) {
        DynamicObject[] mains = BusinessDataServiceHelper.load(ENTITY, "id,orgid,taxorg,taxationsys,categoryentryentity",
                new QFilter[]{orgFilter, new QFilter("taxationsys", "=", taxationsysId)});
        for (DynamicObject main : mains) {
            // removeIf works only on the loaded objects and nothing is saved. Only "qysds" rows
            // remain, and a record with no such row comes back with an empty entry.
            main.getDynamicObjectCollection("categoryentryentity").removeIf(row -> !TAX_CIT.equals(row.getString("taxtype")));
        }
        return mains;
    }
}
