// Replacement for the tax cloud's shared module (kd.taxc.util): system-level switches of the tax cloud read from the store.
package kd.taxc.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

public class SystemParamUtil {

    /**
     * Whether the org is an overseas tax org (海外税务组织): its tax org (bastax_taxorg) is registered under a
     * taxation system other than China's (an entry row of another entry_taxationsys).
     */
    public static boolean isOverseasTaxOrg(Long orgId) {
        if (orgId == null) {
            return false;
        }
        DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg", "id,org,entryentity.entry_taxationsys",
                new QFilter[]{new QFilter("org", "=", orgId)});
        for (DynamicObject taxOrg : taxOrgs) {
            for (DynamicObject row : taxOrg.getDynamicObjectCollection("entryentity")) {
                long taxationsysId = row.getLong("entry_taxationsys.id");
                if (taxationsysId != 0L && taxationsysId != TaxationsysMappingEnum.CHN.getId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
