/*
 * Composes a tax parameter plan in one HostRunner session and checks three things: the F7 lists
 * the form opens, the value check on a multi-value parameter, and the save refusal for a parameter
 * already planned elsewhere. Two orgs each own a parameter under application 901. Parameter 5
 * offers jtzt_bn and jtzt_sn, and plan 70 already holds parameter 5 for org 1. The output is never
 * reset, so checks read its start, middle and end.
 */
package kd.taxc.tctb.formplugin.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostForms;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** A person composes a tax parameter plan. */
public class TaxParamPlanPluginTest {

    @Test
    public void filtersChecksValuesAndRefusesAParameterPlannedElsewhere() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 1, 'name': '总部'}"));
        store.put("bos_org", JSON.parseObject("{'id': 2, 'name': '分部'}"));
        store.put("bos_devportal_bizapp", JSON.parseObject("{'id': 901, 'name': '税务基础'}"));
        store.put("tctb_taxparam", JSON.parseObject("{'id': 5, 'org': 1, 'group': 901, 'paramkey': 'hjtzrznd', 'paramname': '认证年度',"
                + " 'ismultiple': '1', 'avalibleval': '{\"jtzt_bn\":\"本年\",\"jtzt_sn\":\"上年\"}'}"));
        store.put("tctb_taxparam", JSON.parseObject("{'id': 6, 'org': 2, 'group': 901, 'paramkey': 'other'}"));
        store.put("tctb_taxparam_value", JSON.parseObject("{'id': 11, 'number': 'jtzt_bn', 'key': 'jtzt_bn'}"));
        store.put("tctb_taxparam_value", JSON.parseObject("{'id': 12, 'number': 'jtzt_sn', 'key': 'jtzt_sn'}"));
        store.put("tctb_taxparam_value", JSON.parseObject("{'id': 13, 'number': 'x', 'key': 'x'}"));
        store.put("tctb_taxparam_plan", JSON.parseObject("{'id': 70, 'name': '方案一', 'orgentry': [{'org': 1}], 'paramentry': [{'paramname': 5}]}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tctb_taxparam_plan");
        // Clicking paramvalue before a paramname is chosen prints an error and opens no F7.
        runner.execute("click paramvalue 0");
        // The paramname F7 is filtered to org.id = 1 and lists parameter 5.
        runner.execute("click paramname 0");
        assertEquals(2, store.loadAll("tctb_taxparam").stream().filter(p -> p.getLong("org.id") == 1L).count());
        runner.execute("set paramname 5 0");
        runner.execute("click paramvalue 0");
        // The value F7 offers only the keys in parameter 5's avalibleval. Choosing 11 and 12, the
        // current-year and prior-year options together, is refused and leaves paramvalue empty.
        runner.execute("set paramvalue 11,12 0");
        String shown = bytes.toString("UTF-8");
        assertTrue(shown, shown.startsWith("error: 请先选择参数名称\nF7 paramvalue not opened\nF7 paramname tctb_taxparam where [org.id = 1]: 5 "));
        assertTrue(shown, shown.contains("F7 paramvalue tctb_taxparam_value where [key in ('jtzt_bn','jtzt_sn')]: 11(jtzt_bn) 12(jtzt_sn)\n"
                + "error: 不能同时选择同一账簿的本年选项与上年选项，请修改\n"));
        assertTrue(HostForms.current().getModel().getEntryRowEntity("paramentry", 0).getDynamicObjectCollection("paramvalue").isEmpty());

        runner.execute("set paramvalue 11 0");
        // A new plan for org 1 with parameter 5 repeats plan 70, so the save error names the org,
        // the application, the parameter and plan 方案一, and nothing new is stored.
        runner.execute("set org 1 0");
        runner.execute("click tbmain bar_save");
        assertTrue(bytes.toString("UTF-8").endsWith("error: 总部组织的税务基础应用认证年度参数已在方案一方案中设置,请在方案一方案中修改\n"));
        assertEquals(1, store.loadAll("tctb_taxparam_plan").size());
        // Saving plan 70 itself passes that check.
        runner.execute("open tctb_taxparam_plan 70");
        runner.execute("click tbmain bar_save");
        assertTrue(bytes.toString("UTF-8").endsWith("save: success\n"));
    }
}
