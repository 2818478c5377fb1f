/*
 * Saves and audits tax parameters, parameter plans and parameter applications, then reads back the
 * app parameters written for the tctb app. Org 101 is a child of root org 100. remind may be
 * changed for any org, while bdaudittype is refused for the child org.
 */
package kd.taxc.tctb.opplugin.param;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctb.opplugin.OpTestSupport;

/** The operations of the tax parameter, parameter plan and parameter apply write the app parameters. */
public class ParamOpTest extends OpTestSupport {

    /**
     * A quoted JSON string mapping 1 to 是 and 0 to 否, used as the avalibleval field.
     */
    private static final String YES_NO = "'{\"1\": \"是\", \"0\": \"否\"}'";

    @Before
    public void putOrgsAndParams() {
        put("bos_org", "{'id': 100, 'number': 'A01'}");
        put("bos_org", "{'id': 101, 'number': 'A02', 'parent': 100}");
        put("bos_devportal_bizapp", "{'id': 5, 'number': 'tctb'}");
        // Params 10 (remind) and 11 (bdaudittype) belong to the child org 101.
        put("tctb_taxparam", "{'id': 10, 'org': 101, 'group': 5, 'pagekey': 'tctb_parameter', 'paramkey': 'remind',"
                + " 'paramvalue': '1', 'ismultiple': '0', 'avalibleval': " + YES_NO + "}");
        put("tctb_taxparam", "{'id': 11, 'org': 101, 'group': 5, 'pagekey': 'tctb_parameter', 'paramkey': 'bdaudittype',"
                + " 'paramvalue': '1', 'ismultiple': '0', 'avalibleval': " + YES_NO + "}");
    }

    /**
     * Loads the tctb app parameter of one org and returns the value under key, or null when the
     * org has none.
     */
    private static String saved(long orgId, String key) {
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("bos_appparameter", "id",
                new QFilter[]{new QFilter("appid", "=", "tctb"), new QFilter("org", "=", orgId)});
        return saved == null ? null : saved.getString(key);
    }

    @Test
    public void taxParamSaveWritesTheAppParameter() throws Exception {
        assertEquals("success: true, ids: [10]\n", run("op tctb_taxparam save 10"));
        // The app parameter keeps the code "1", while the param bill shows 是, mapped through
        // avalibleval.
        assertEquals("1", saved(101L, "remind"));
        assertEquals("是", HostStore.get().load("tctb_taxparam", 10L).getString("paramvalue"));
        // bdaudittype is group-controlled, so org 101, not being the root, is refused.
        assertEquals("success: false, ids: []\nerror: 此参数为集团管控参数，非根组织无法更改\n", run("op tctb_taxparam save 11"));
        put("tctb_taxparam", "{'id': 12, 'org': 100, 'group': 5, 'pagekey': 'tctb_parameter', 'paramkey': 'bdaudittype',"
                + " 'paramvalue': '0', 'ismultiple': '0', 'avalibleval': " + YES_NO + "}");
        // The same parameter on root org 100 is saved, and "0" is written.
        assertEquals("success: true, ids: [12]\n", run("op tctb_taxparam save 12"));
        assertEquals("0", saved(100L, "bdaudittype"));
    }

    @Test
    public void paramPlanSaveWritesEachOrg() throws Exception {
        // Plan 20 sets remind to 否 for both orgs; plan 21 sets bdaudittype for org 101 alone.
        put("tctb_taxparam_plan", "{'id': 20, 'orgentry': [{'org': 100}, {'org': 101}], 'paramentry': [{'paramname': 10, 'paramvalue': '否'}]}");
        put("tctb_taxparam_plan", "{'id': 21, 'orgentry': [{'org': 101}], 'paramentry': [{'paramname': 11, 'paramvalue': '否'}]}");
        assertEquals("success: true, ids: [20]\n", run("op tctb_taxparam_plan save 20"));
        assertEquals("0", saved(100L, "remind"));
        assertEquals("0", saved(101L, "remind"));
        // Plan 21 is refused as a whole because one of its parameters is group-controlled.
        assertEquals("success: false, ids: []\nerror: 参数中有为集团管控参数，非根组织无法更改\n", run("op tctb_taxparam_plan save 21"));
    }

    @Test
    public void applyAuditWritesBack() throws Exception {
        // 否 is mapped back to "0" through avalibleval when the audit writes the app parameter.
        put("tctb_param_apply", "{'id': 30, 'org': 101, 'billstatus': 'B', 'entryentity': [{'app': 5, 'paramkey': 'remind',"
                + " 'paramvalue': '否', 'ismultiple': '0', 'avalibleval': " + YES_NO + "}]}");
        assertEquals("success: true, ids: [30]\n", run("op tctb_param_apply audit 30"));
        // A passed audit sets status C.
        assertEquals("C", HostStore.get().load("tctb_param_apply", 30L).getString("billstatus"));
        assertEquals("0", saved(101L, "remind"));
    }
}
