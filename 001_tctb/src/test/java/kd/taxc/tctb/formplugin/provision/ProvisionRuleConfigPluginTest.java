/*
 * Tests the provision rule form tctb_jtgz_rules and its data source form tctb_jtgz_datasource_form
 * over one stored custom data source. putDataSource runs before each test: it starts the host,
 * stores data source 100 on tctb_demo_balance with fields amount and org plus one balance row, and
 * makes a runner that writes into bytes. The tests cover the filter grid, amountfield's required
 * state on composite rows, handing a composed formula back to the rule's row, row insertion and
 * the formula buttons.
 */
package kd.taxc.tctb.formplugin.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostForms;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** A person configures a provision rule and composes a row's data source formula. */
public class ProvisionRuleConfigPluginTest {

    /**
     * Never reset, so checks search it or read the end of all output so far.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private HostRunner runner;

    @Before
    public void putDataSource() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 1, 'number': 'A01'}"));
        store.put("tctb_custom_datasource", JSON.parseObject("{'id': 100, 'number': 'DS1', 'entityname': 'tctb_demo_balance',"
                + " 'entryentity': [{'id': 101, 'fieldname': 'amount'}, {'id': 102, 'fieldname': 'org'}]}"));
        // wherestate '1' makes org a filter column and '0' leaves amount out, so the filter grid
        // lists only org:组织.
        store.put("tctb_datasource_entry", JSON.parseObject("{'id': 101, 'tableid': 100, 'fieldname': 'amount', 'wherestate': '0'}"));
        store.put("tctb_datasource_entry", JSON.parseObject("{'id': 102, 'tableid': 100, 'fieldname': 'org', 'bizsubname': '组织', 'wherestate': '1'}"));
        store.put("tctb_demo_balance", JSON.parseObject("{'id': 1, 'org': 1, 'amount': 10}"));
        runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
    }

    @Test
    public void composesTheRowsDataSourceInItsOwnForm() throws Exception {
        runner.execute("open tctb_jtgz_rules");
        runner.execute("set datasource 100");
        // Choosing data source 100 fills the filter grid with its filter columns and its entity.
        assertEquals("{columns=[org:组织], entity=tctb_demo_balance}", HostForms.current().getControl("filtergridap").getState().toString());
        runner.execute("set table 100 0");
        runner.execute("set composite true 0");
        // A composite row makes amountfield not required.
        assertEquals(false, HostForms.current().getControl("amountfield").getState().get("mustinput"));
        // Clicking the row's datasourcetext opens the data source form.
        runner.execute("click datasourcetext 0");
        assertEquals("tctb_jtgz_datasource_form", HostForms.current().getFormShowParameter().getFormId());
        runner.execute("set description 组合来源");
        runner.execute("set expression X");
        // OK closes that form, writing the description into the row's datasourcetext and the
        // formula into compositejson_tag as JSON.
        runner.execute("click btnok");
        DynamicObject row = HostForms.current().getModel().getEntryRowEntity("entryentity", 0);
        assertEquals("组合来源", row.getString("datasourcetext"));
        assertTrue(row.getString("compositejson_tag"), row.getString("compositejson_tag").contains("\"expression\":\"X\""));
        // Row 1 is not composite, so it takes an amount field and an exchange rate.
        runner.execute("set table 100 1");
        runner.execute("set amountfield 101 1");
        runner.execute("set exratejson USD:7.1 1");
        // The advanced config dialog receives row 1's exratejson among its parameters.
        runner.execute("do setadvancedconf");
        assertTrue(bytes.toString("UTF-8").contains("exratejson=USD:7.1,"));
    }

    @Test
    public void keepsTheRequiredStateAndTheRowsWhenARowIsInserted() throws Exception {
        HostStore.get().put("tctb_jtgz_rules", JSON.parseObject("{'id': 40, 'org': 1, 'datasource': 100, 'entryentity': ["
                + "{'table': 100, 'composite': true}, {'table': 100, 'amountfield': 101, 'composite': false}]}"));
        // A stored rule whose first row is composite opens with amountfield already not required.
        runner.execute("open tctb_jtgz_rules 40");
        assertEquals(false, HostForms.current().getControl("amountfield").getState().get("mustinput"));
        runner.execute("click entryentity 0");
        // After the insert, row 0 carries table 100.
        runner.execute("do insertentry");
        assertEquals(100L, HostForms.current().getModel().getEntryRowEntity("entryentity", 0).getLong("table.id"));

        // The data source form is opened on its own, with table 100 passed as a parameter.
        runner.execute("open tctb_jtgz_datasource_form {\"table\": 100}");
        runner.execute("set amountfield 101 0");
        runner.execute("click entryentity 0");
        runner.execute("do insertentry");
        // After the insert, row 0 carries table 100 and the row with amountfield 101 is at index
        // 1.
        assertEquals(100L, HostForms.current().getModel().getEntryRowEntity("entryentity", 0).getLong("table.id"));
        assertEquals(101L, HostForms.current().getModel().getEntryRowEntity("entryentity", 1).getLong("amountfield.id"));
    }

    @Test
    public void editsTheFormulaOfTheDataSourceForm() throws Exception {
        runner.execute("open tctb_jtgz_datasource_form");
        runner.execute("set table 100 0");
        runner.execute("set amountfield 101 0");
        // btnleft adds '(' and add_formula 0 adds the row's field as tctb_demo_balance.amount|;
        // the multiplication is removed by backspace before + is added.
        runner.execute("click btnleft");
        runner.execute("click add_formula 0");
        runner.execute("click btnmultiplication");
        runner.execute("click backspace");
        runner.execute("click btnadd");
        // expression holds the raw tokens, while description wraps the field in 【】.
        assertEquals("(tctb_demo_balance.amount|+", HostForms.current().getModel().getValue("expression"));
        assertEquals("(【tctb_demo_balance.amount|】+", HostForms.current().getModel().getValue("description"));
        // The advanced config dialog opens modal for field amount of table 100 on row 0, with
        // default rates.
        runner.execute("do setadvancedconf");
        assertTrue(bytes.toString("UTF-8").endsWith("opened bdtaxr_advancedconf ADDNEW {advancedconfjson=null, datatype=null, vatrate=0, jsbl=1,"
                + " yzvatrate=0, exratejson=null, fieldname=amount, tableid=100, entry=entryentity, row=0} Modal\n"));
    }
}
