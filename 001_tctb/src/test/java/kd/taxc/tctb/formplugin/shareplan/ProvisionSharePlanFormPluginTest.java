/*
 * Fills the store with orgs, tax orgs, provision plans and one share plan, and then drives the
 * share plan form and list. It checks the F7 filters on the org and rule rows, that a changed org
 * row is saved, and the exported list text.
 */
package kd.taxc.tctb.formplugin.shareplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** A person edits the provision share plans and exports their list. */
public class ProvisionSharePlanFormPluginTest {

    @Test
    public void filtersOrgsAndRulesSavesAndExports() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore store = HostStore.get();
        // Orgs 1 to 3 each get a tax org with the same id. istaxpayer is true only for ids 1 and
        // 2, because org < 3 fails for 3.
        for (int org = 1; org <= 3; org++) {
            store.put("bos_org", JSON.parseObject("{'id': " + org + ", 'number': 'A0" + org + "'}"));
            store.put("bastax_taxorg", JSON.parseObject("{'id': " + org + ", 'org': " + org + ", 'istaxpayer': " + (org < 3) + "}"));
        }
        store.put("bd_taxcategory", JSON.parseObject("{'id': 5, 'name': '增值税'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 40, 'number': 'P1', 'taxsystem': 1, 'taxtype': 5, 'cycle': 'month', 'enable': '1'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 41, 'number': 'P2', 'taxsystem': 1, 'taxtype': 5}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 42, 'number': 'P3', 'taxsystem': 2, 'taxtype': 6}"));
        // Share plan 50 already uses org 1 and rule 40, which sets what the F7 filters below must
        // leave out.
        store.put("tctb_jtfa_shareplan", JSON.parseObject("{'id': 50, 'number': 'SP1', 'name': '共享一',"
                + " 'orgentity': [{'org': 1}], 'ruleentity': [{'rule': 40}]}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tctb_jtfa_shareplan_form");
        runner.execute("click org 0");
        runner.execute("click rule 0");
        String shown = bytes.toString("UTF-8");
        // The org filter keeps taxpayer orgs 1 and 2 and drops org 1, which the plan already uses,
        // so only org 2 is offered.
        assertTrue(shown, shown.contains("F7 org bos_org where [id in (1,2), id not in (1)]: 2(A02)\n"));
        // The rule filter leaves out plans 40 and 41, so only plan 42 is offered.
        assertTrue(shown, shown.contains("F7 rule itp_proviston_plan where [id not in (40,41)]: 42(P3)\n"));

        // After this command and the save, the second org row (index 1) of plan 50 must hold org
        // 2.
        runner.execute("set org 2 1");
        runner.execute("click tbmain bar_save");
        assertEquals(2, store.load("tctb_jtfa_shareplan", 50).getDynamicObjectCollection("orgentity").get(1).getLong("org.id"));

        runner.execute("open tctb_jtfa_shareplan_list");
        runner.execute("do exportlist");
        shown = bytes.toString("UTF-8");
        // The export shows rule 40 with the name of tax category 5 and its 'month' cycle shown as
        // 月.
        assertTrue(shown, shown.contains("rule=itp_proviston_plan#40(P1), seq=1, imptaxtype=增值税, impcycle=月"));
    }
}
