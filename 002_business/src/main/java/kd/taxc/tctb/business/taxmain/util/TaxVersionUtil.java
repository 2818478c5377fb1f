/*
 * Writes a new version row to t_tctb_tax_ver_normal for each enabled tax card of a tax main. Each
 * version is one above the organization's current highest version for that tax type, and all rows
 * are inserted in one batch. It also works out the effective date, defaulting to the first day of
 * the current month, and returns it. The date is not written to the version table.
 */
package kd.taxc.tctb.business.taxmain.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.DateUtils;
import kd.taxc.tctb.business.util.UpgradeUtil;

/**
 * 纳税主体税种版本（t_tctb_tax_ver_normal）
 */
public class TaxVersionUtil {

    private static final String LAST_VERSION = "SELECT MAX(FVER) FVER FROM t_tctb_tax_ver_normal WHERE FORG = ? AND FTAXTYPE = ?";

    private static final String VERSION_INSERT = "INSERT INTO t_tctb_tax_ver_normal (FID, FORG, FTAXTYPE, FVER, FMODIFIER, FMODIFYDATE) VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * 纳税主体已启用的税种卡片各保存一个最新版本（组织的下一个版本号）；生效日期为空时取当月第一天。返回生效日期（yyyy-MM-dd）
     */
    public static String saveTaxLastVersion(String effectiveDate, Long taxMainId) {
        DynamicObject main = BusinessDataServiceHelper.loadSingle(taxMainId, "tctb_tax_main");
        // A given effectiveDate is returned unchanged. Only null falls back to the formatted first
        // day of the current month.
        String date = effectiveDate != null ? effectiveDate : DateUtils.format(DateUtils.getFirstDateOfMonth(new Date()));
        long orgId = main.getLong("orgid.id");
        List<Object[]> params = new ArrayList<>();
        for (DynamicObject category : main.getDynamicObjectCollection("categoryentryentity")) {
            String taxType = category.getString("taxtype");
            // Uses the same skip rule as UpgradeUtil.executeInitSyncTask: a null tax type, a tax
            // type with its own version table, or an enable value other than "1".
            if (taxType == null || UpgradeUtil.OWN_VERSION_TAXTYPES.contains(taxType) || !"1".equals(category.getString("enable"))) {
                continue;
            }
            // MAX over no rows gives a single row with a null FVER, so the first version is 1. A
            // current maximum of 3 gives 4.
            Long ver = (Long) DBUtils.query(LAST_VERSION, new Object[]{orgId, taxType}).get(0).get("FVER");
            params.add(new Object[]{DBUtils.getLongId("t_tctb_tax_ver_normal"), orgId, taxType, ver == null ? 1L : ver + 1,
                    RequestContext.get().getCurrUserId(), new Date()});
        }
        DBUtils.executeBatch(VERSION_INSERT, params);
        return date;
    }
}
