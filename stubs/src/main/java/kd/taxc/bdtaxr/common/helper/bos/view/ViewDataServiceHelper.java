// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): reads the org structure (views) of the platform.
package kd.taxc.bdtaxr.common.helper.bos.view;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ViewDataServiceHelper {

    /** The root org, as the platform's org service finds it (the org without a parent); a failure when there is none. */
    public static TaxResult<Long> getRootOrgId() {
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        if (rootOrgId == 0L) {
            return TaxResult.fail("bos.org.noroot", "没有根组织（无上级的组织）。");
        }
        return TaxResult.success(rootOrgId);
    }
}
