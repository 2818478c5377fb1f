/*
 * Reads tax main records from tctb_tax_main, either by id or by organization id. It also copies
 * the VAT card's taxpayer type and effective date from a tax category collection onto the
 * organization's bastax_taxorg record.
 */
package kd.taxc.tctb.formplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;

/**
 * 纳税主体信息及纳税人类型
 */
public class TaxPayerTypeUtil {

    private static final String ENTITY = "tctb_tax_main";

    public static DynamicObject getTaxMainInfoById(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }

    public static DynamicObject[] getTaxMainInfoByOrgid(Long orgid) {
        // Only id, orgid, taxationsys and billstatus are loaded, so other fields of the returned
        // objects are not available.
        return BusinessDataServiceHelper.load(ENTITY, "id,orgid,taxationsys,billstatus", new QFilter[]{new QFilter("orgid", "=", orgid)});
    }

    /**
     * 按增值税卡片的纳税人类型更新税务组织（bastax_taxorg）的纳税人类型及其生效日期
     */
    public static void uodateNsrType(Long orgid, DynamicObjectCollection categories, String effectiveDate) {
        DynamicObject taxOrg = BusinessDataServiceHelper.loadSingle(orgid, "bastax_taxorg");
        // If the organization has no bastax_taxorg record, nothing is updated.
        if (taxOrg == null) {
            return;
        }
        for (DynamicObject category : categories) {
            // Only rows whose taxtype is "zzs" are applied. Each such row is saved at once, so
            // with two "zzs" rows the last row's values remain.
            if ("zzs".equals(category.getString("taxtype"))) {
                taxOrg.set("taxpayertype", category.getString("taxpayertype"));
                // The same effectiveDate string, parsed by DateUtils.stringToDate, is applied to
                // every matching row.
                taxOrg.set("taxpayertypedate", DateUtils.stringToDate(effectiveDate));
                SaveServiceHelper.save(new DynamicObject[]{taxOrg});
            }
        }
    }
}
