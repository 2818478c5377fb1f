// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): queries of the tax organisations (bastax_taxorg).
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * A tax organisation (bastax_taxorg) extends an org (bos_org) and has its id; its header holds the org's
 * main registration (taxpayer, unifiedsocialcode, istaxpayer, status "1" enabled / "0" disabled) and its
 * entry rows (entryentity) the registration under each taxation system (entry_taxationsys, entry_taxpayer,
 * entry_unifiedsocialcode, entry_istaxpayer, entry_status). Results are the full records, ordered by id.
 */
public class TaxcOrgDataServiceHelper {

    private static final String ENTITY = "bastax_taxorg";

    /**
     * The tax orgs of these orgs that are registered under the taxation system (an entry row for it; any
     * system when null); disabled ones only when includeDisable.
     */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, Long taxationsysId,
                                                                                      boolean includeDisable) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "in", orgIds == null ? new ArrayList<Long>() : orgIds));
        if (taxationsysId != null) {
            filters.add(new QFilter("entryentity.entry_taxationsys", "=", taxationsysId));
        }
        if (!includeDisable) {
            filters.add(new QFilter("status", "=", "1"));
        }
        return TaxResult.success(load(filters));
    }

    /** The enabled tax orgs of these orgs. */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIds(List<Long> orgIds) {
        return queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, null, false);
    }

    /** The tax orgs with these ids that are registered under the taxation system (any when null). */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByIds(List<Long> ids, Long taxationsysId) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "in", ids == null ? new ArrayList<Long>() : ids));
        if (taxationsysId != null) {
            filters.add(new QFilter("entryentity.entry_taxationsys", "=", taxationsysId));
        }
        return TaxResult.success(load(filters));
    }

    /**
     * The tax orgs of these orgs (all orgs when null) that are taxpayers (纳税主体): the header's istaxpayer,
     * or, for a taxation system, an entry row of that system with entry_istaxpayer.
     */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndIsTaxpayer(List<Long> orgIds, Long taxationsysId) {
        List<QFilter> filters = new ArrayList<>();
        if (orgIds != null) {
            filters.add(new QFilter("org", "in", orgIds));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject taxOrg : load(filters)) {
            boolean taxpayer = taxationsysId == null ? taxOrg.getBoolean("istaxpayer")
                    : taxOrg.getDynamicObjectCollection("entryentity").stream().anyMatch(row ->
                    row.getLong("entry_taxationsys.id") == taxationsysId && row.getBoolean("entry_istaxpayer"));
            if (taxpayer) {
                result.add(taxOrg);
            }
        }
        return TaxResult.success(result);
    }

    private static List<DynamicObject> load(List<QFilter> filters) {
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(ENTITY, "id,org,taxpayer,istaxpayer,unifiedsocialcode,status,entryentity",
                filters.toArray(new QFilter[0]), "id")));
    }
}
