/*
 * Checks share plan saves across five cases. A plan with an enabled provision plan and a taxpayer
 * org saves. A disabled provision plan is refused, and so is a non-taxpayer org. Two provision
 * plans with equal taxsystem, taxtype and taxarea in one share plan are refused. The last case
 * gives an org a provision plan that matches one another share plan already gives it, and it is
 * refused too. Each refusal returns no ids and the single error shown.
 */
package kd.taxc.tctb.opplugin.shareplan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.taxc.tctb.opplugin.OpTestSupport;

/** Save of a share plan (tctb_jtfa_shareplan) through ProvisionSharePlanOp and ProvisionSharePlanValidator. */
public class ProvisionSharePlanOpTest extends OpTestSupport {

    @Test
    public void saveChecksPlansOrgsAndSharing() throws Exception {
        put("bos_org", "{'id': 100, 'number': 'A01', 'name': '总部'}");
        put("bos_org", "{'id': 101, 'number': 'A02', 'name': '分部'}");
        put("bastax_taxorg", "{'id': 100, 'org': 100, 'istaxpayer': '1', 'status': '1'}");
        // Org 101 is not a taxpayer ('istaxpayer' '0'), which is why S3 is refused below.
        put("bastax_taxorg", "{'id': 101, 'org': 101, 'istaxpayer': '0', 'status': '1'}");
        put("itp_proviston_plan", "{'id': 20, 'number': 'P1', 'taxsystem': 1, 'taxtype': 7, 'taxarea': 60, 'enable': '1'}");
        put("itp_proviston_plan", "{'id': 21, 'number': 'P2', 'taxsystem': 1, 'taxtype': 7, 'taxarea': 60, 'enable': '1'}");
        // P3 has enable '0', so S2, which uses it, is refused with P3's number in the error.
        put("itp_proviston_plan", "{'id': 22, 'number': 'P3', 'taxsystem': 1, 'taxtype': 8, 'taxarea': 60, 'enable': '0'}");
        put("tctb_jtfa_shareplan", "{'id': 80, 'number': 'S1', 'ruleentity': [{'rule': 20}], 'orgentity': [{'org': 100}]}");
        put("tctb_jtfa_shareplan", "{'id': 81, 'number': 'S2', 'ruleentity': [{'rule': 22}], 'orgentity': [{'org': 100}]}");
        put("tctb_jtfa_shareplan", "{'id': 82, 'number': 'S3', 'ruleentity': [{'rule': 20}], 'orgentity': [{'org': 101}]}");
        put("tctb_jtfa_shareplan", "{'id': 83, 'number': 'S4', 'ruleentity': [{'rule': 20}, {'rule': 21}], 'orgentity': [{'org': 101}]}");
        assertEquals("success: true, ids: [80]\n", run("op tctb_jtfa_shareplan save 80"));
        assertEquals("success: false, ids: []\nerror: 不存在可用的计提方案:P3\n", run("op tctb_jtfa_shareplan save 81"));
        assertEquals("success: false, ids: []\nerror: 组织不可用或不存在。\n", run("op tctb_jtfa_shareplan save 82"));
        // Stores org 101 again as a taxpayer so that S4 passes the org check and reaches the
        // duplicate-plan check.
        put("bastax_taxorg", "{'id': 101, 'org': 101, 'istaxpayer': '1', 'status': '1'}");
        assertEquals("success: false, ids: []\nerror: 不能存在与计提方案P1相同的税收制度、税种、税种辖区的计提方案共享给同一个税务组织，请修改。\n",
                run("op tctb_jtfa_shareplan save 83"));
        put("tctb_jtfa_shareplan", "{'id': 84, 'number': 'S5', 'ruleentity': [{'rule': 21}], 'orgentity': [{'org': 100}, {'org': 101}]}");
        // S5 shares only P2, yet it is refused for org 100 (总部), which S1, saved above, already
        // gives P1 with the same three keys.
        assertEquals("success: false, ids: []\nerror: 税务组织总部不能同时分配计提方案P2、P1。\n", run("op tctb_jtfa_shareplan save 84"));
    }
}
