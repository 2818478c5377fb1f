/*
 * Checks the org-scope rules of tax years within one group. A scope '2' year needs at least one
 * org row and may not share an org with an enabled year of the group. A scope '1' year is refused
 * while another of its group is enabled. The rules apply to save by id, to save of a bill filled
 * in through form commands, and to enable, which sets enable to '1' only when they pass.
 */
package kd.taxc.tctb.opplugin.taxyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.HostStore;
import kd.taxc.tctb.opplugin.OpTestSupport;

/** Save and enable of tctb_taxyear through TaxYearSaveOp / TaxYearEnableOp and TaxYearUniqueValidator. */
public class TaxYearOpTest extends OpTestSupport {

    /**
     * Y1 (org 100) and G1 are the only enabled years, so they are the ones the other years are
     * checked against.
     */
    @Before
    public void putTaxYears() {
        put("bos_org", "{'id': 100, 'number': 'A01', 'name': '总部'}");
        put("bos_org", "{'id': 101, 'number': 'A02', 'name': '分部'}");
        put("tctb_taxyear", "{'id': 10, 'number': 'Y1', 'group': 1, 'applicationscope': '2', 'enable': '1', 'orgentryentity': [{'org': 100}]}");
        put("tctb_taxyear", "{'id': 11, 'number': 'Y2', 'group': 1, 'applicationscope': '2', 'enable': '0', 'orgentryentity': [{'org': 100}, {'org': 101}]}");
        put("tctb_taxyear", "{'id': 12, 'number': 'Y3', 'group': 1, 'applicationscope': '2', 'enable': '0'}");
        put("tctb_taxyear", "{'id': 13, 'number': 'Y4', 'group': 1, 'applicationscope': '2', 'enable': '0', 'orgentryentity': [{'org': 101}]}");
        put("tctb_taxyear", "{'id': 14, 'number': 'G1', 'group': 2, 'applicationscope': '1', 'enable': '1'}");
        put("tctb_taxyear", "{'id': 15, 'number': 'G2', 'group': 2, 'applicationscope': '1', 'enable': '0'}");
    }

    @Test
    public void saveChecksTheScope() throws Exception {
        // Y2 lists orgs 100 and 101, and only org 100 overlaps Y1, so just A01 is named.
        assertEquals("success: false, ids: []\nerror: 与同一税制税种下另一已启用的局部适用数据：Y1的适用组织范围存在交集：A01：总部。\n",
                run("op tctb_taxyear save 11"));
        // Y3 has no orgentryentity rows at all.
        assertEquals("success: false, ids: []\nerror: 适用组织至少录入一行数据，请补充。\n", run("op tctb_taxyear save 12"));
        assertEquals("success: false, ids: []\nerror: 同一税制税种下已启用全局适用共享的数据：G1。\n", run("op tctb_taxyear save 15"));
        // Y4 covers only org 101, which no enabled year of group 1 covers, so it saves.
        assertEquals("success: true, ids: [13]\n", run("op tctb_taxyear save 13"));
    }

    @Test
    public void savesANewYearFromTheEntitysBill() throws Exception {
        // Fills in a new form bill with group 2 and scope 1; the outputs of these lines are not
        // checked.
        for (String line : new String[]{"open tctb_taxyear", "set group 2", "set applicationscope 1"}) {
            run(line);
        }
        // A form save reports "save: failed" with the message, unlike the op output format.
        assertEquals("save: failed 同一税制税种下已启用全局适用共享的数据：G1。\n", run("do save"));
        // The second bill is in group 1 with scope 2 and one org row for 101, which no enabled
        // year holds.
        for (String line : new String[]{"open tctb_taxyear", "set number P1", "set group 1", "set applicationscope 2", "do newentry", "set org 101 0"}) {
            run(line);
        }
        assertEquals("save: success\n", run("do save"));
        // The shown record renders group as a reference to bd_taxationsys record 1 and the row's
        // org as bos_org 101 with its number.
        assertTrue(run("show tctb_taxyear").contains("number=P1, group=bd_taxationsys#1, applicationscope=2, orgentryentity=[{seq=1, org=bos_org#101(A02)"));
    }

    @Test
    public void enableChecksAndSetsEnable() throws Exception {
        assertTrue(run("op tctb_taxyear enable 11").contains("error: 与同一税制税种下另一已启用的局部适用数据：Y1"));
        // A failed enable leaves enable at "0".
        assertEquals("0", HostStore.get().load("tctb_taxyear", 11L).getString("enable"));
        assertEquals("success: true, ids: [13]\n", run("op tctb_taxyear enable 13"));
        assertEquals("1", HostStore.get().load("tctb_taxyear", 13L).getString("enable"));
    }
}
