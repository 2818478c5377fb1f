/*
 * Tests the org group list's enable and disable guards and the org group select dialog, comparing
 * what HostRunner sessions print. run resets the shared buffer before its commands, so each result
 * holds only the output of that one call. For the dialog tests, two orgs are stored, 102 under
 * 101, each with an enabled tax org, and the group's taxtype decides which check stops the OK
 * button.
 */
package kd.taxc.tctb.formplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The org group list and the org group select dialog. */
public class OrgGroupPluginsTest {

    /**
     * Shared by every run call, and new for each test because JUnit builds a fresh instance per
     * test method.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private String run(String... commands) throws Exception {
        // Each call makes a new runner over the same buffer, with UTF-8 and autoflush, so the
        // Chinese messages read back intact.
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        bytes.reset();
        for (String command : commands) {
            runner.execute(command);
        }
        return bytes.toString("UTF-8");
    }

    private static void startWithTwoOrgs() {
        HostRunner.start(1L, 1L, "tctb");
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A01', 'name': '总公司'}"));
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 102, 'number': 'A02', 'name': '分公司', 'parent': 101}"));
        HostStore.get().put("bastax_taxorg", JSON.parseObject("{'id': 101, 'org': 101, 'status': '1'}"));
        HostStore.get().put("bastax_taxorg", JSON.parseObject("{'id': 102, 'org': 102, 'status': '1'}"));
    }

    @Test
    public void listRefusesToEnableAnEnabledGroup() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        // Status '2' is the group that enable refuses and '3' the group that disable refuses; each
        // refusal prints a tip and then a cancelled operation.
        HostStore.get().put("tctb_org_group_latest", JSON.parseObject("{'id': 1, 'number': 'G1', 'status': '2'}"));
        HostStore.get().put("tctb_org_group_latest", JSON.parseObject("{'id': 2, 'number': 'G2', 'status': '3'}"));
        run("open tctb_org_group_list");
        assertEquals("tip: 数据已启用。\nenable: cancelled\n", run("click billlistap 0", "do enable"));
        assertEquals("tip: 数据已禁用。\ndisable: cancelled\n", run("open tctb_org_group_list", "click billlistap 1", "do disable"));
    }

    @Test
    public void selectReturnsTheTreeBuiltWhenEveryOrgHasSubordinates() throws Exception {
        startWithTwoOrgs();
        HostStore.get().put("tctb_org_group_latest", JSON.parseObject("{'id': 1, 'number': 'G1', 'taxtype': 'zzs'}"));
        // Only 101 is moved across, so OK reports the error about an org without subordinates, and
        // the dialog stays open for the next commands.
        String shown = run("open tctb_org_group_latest 1", "open tctb_org_group_select", "click tree_left 101", "click btn_go", "click btnok");
        assertTrue(shown, shown.endsWith("error: 存在未设置下级机构的组织，请调整后再保存\n"));
        // With 101 clicked in the right tree, 102 moved across lands beneath it, and OK closes the
        // dialog, returning 101 with 102 nested.
        shown = run("click tree_right 101", "click tree_left 102", "click btn_go", "click btnok");
        assertEquals("closed tctb_org_group_select, returned [101 总公司 [102 分公司]]\n", shown);
    }

    @Test
    public void selectAsksForTheTaxpayerInfoAnOrgOfAWaterFundGroupLacks() throws Exception {
        startWithTwoOrgs();
        // The tree is the same as in the previous test, but taxtype sljsjj makes OK check each
        // org's taxpayer info, and the tip names 总公司.
        HostStore.get().put("tctb_org_group_latest", JSON.parseObject("{'id': 1, 'number': 'G1', 'taxtype': 'sljsjj'}"));
        String shown = run("open tctb_org_group_latest 1", "open tctb_org_group_select", "click tree_left 101", "click btn_go",
                "click tree_right 101", "click tree_left 102", "click btn_go", "click btnok");
        assertTrue(shown, shown.endsWith("tip: 总公司企业请先在基础设置-纳税主体信息中完善税务信息\n"));
    }
}
