// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the micro-service SharingSchemeAutoSharService (自动共享方案), on the store.
package kd.taxc.bdtaxr.mservice.sharingscheme;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.api.ApiResult;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A scheme (bdtaxr_sharing_scheme) belongs to an org (org) and shares to the orgs of its rows (entryentity.org).
 * An org's superior (上级) is its bos_org parent; its former superior's scheme is another org's scheme that holds it.
 */
public class SharingSchemeAutoSharServiceImpl {

    private static final String SCHEME = "bdtaxr_sharing_scheme";

    /** What the form asks after a taxpayer's superior may have changed. */
    public Map<String, Object> getJudgeConditions(Long orgId) {
        long parent = parentOf(orgId);
        DynamicObject newScheme = schemeOf(parent);
        DynamicObject oldScheme = formerScheme(orgId, parent);
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("getCurrentParent", parent);
        conditions.put("isChangedParent", oldScheme != null);
        conditions.put("hasOldSharingScheme", oldScheme != null);
        conditions.put("includedOldSharingScheme", oldScheme != null);
        conditions.put("hasNewSharingScheme", newScheme != null);
        conditions.put("includedNewSharingScheme", newScheme != null && holds(newScheme, orgId));
        return conditions;
    }

    /** Adds the org to its superior's scheme. */
    public ApiResult addToSharingScheme(Long orgId) {
        DynamicObject scheme = schemeOf(parentOf(orgId));
        if (scheme == null) {
            return ApiResult.fail("上级没有自动共享方案");
        }
        if (!holds(scheme, orgId)) {
            scheme.getDynamicObjectCollection("entryentity").addNew().set("org", orgId);
            SaveServiceHelper.save(new DynamicObject[]{scheme});
        }
        return ApiResult.success(scheme.getPkValue());
    }

    /** Takes the org out of its former superior's scheme. */
    public ApiResult removeFromOldSharingScheme(Long orgId) {
        DynamicObject scheme = formerScheme(orgId, parentOf(orgId));
        if (scheme == null) {
            return ApiResult.fail("没有原上级自动共享方案");
        }
        DynamicObjectCollection rows = scheme.getDynamicObjectCollection("entryentity");
        rows.removeIf(row -> row.getLong("org.id") == orgId);
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        return ApiResult.success(scheme.getPkValue());
    }

    private static long parentOf(Long orgId) {
        DynamicObject org = HostStore.get().load("bos_org", orgId);
        return org == null ? 0L : org.getLong("parent.id");
    }

    private static DynamicObject schemeOf(long orgId) {
        return orgId == 0L ? null : BusinessDataServiceHelper.loadSingle(SCHEME, "id,org,entryentity.org", new QFilter[]{new QFilter("org", "=", orgId)});
    }

    private static DynamicObject formerScheme(Long orgId, long parent) {
        return BusinessDataServiceHelper.loadSingle(SCHEME, "id,org,entryentity.org",
                new QFilter[]{new QFilter("entryentity.org", "=", orgId), new QFilter("org", "!=", parent)});
    }

    private static boolean holds(DynamicObject scheme, Long orgId) {
        return scheme.getDynamicObjectCollection("entryentity").stream().anyMatch(row -> row.getLong("org.id") == orgId);
    }
}
