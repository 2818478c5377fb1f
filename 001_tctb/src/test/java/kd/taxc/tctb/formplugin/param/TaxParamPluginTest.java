/*
 * Edits two stored tax parameters in their form through one HostRunner session. For the
 * multi-value parameter 5 it checks the keys shown, the items offered and the refused save of both
 * years of one book. For the single-value parameter 6 it checks that the chosen key is saved as
 * its label.
 */
package kd.taxc.tctb.formplugin.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** A person edits a tax parameter in its form. */
public class TaxParamPluginTest {

    @Test
    public void offersTheAvailableValuesAndRefusesBothYearsOfOneBook() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore.get().put("tctb_taxparam", JSON.parseObject("{'id': 5, 'paramkey': 'hjtzrznd', 'ismultiple': '1',"
                + " 'avalibleval': '{\"jtzt_bn\":\"计提本年\",\"jtzt_sn\":\"计提上年\",\"bdzt_sn\":\"报底上年\"}', 'paramvalue': '计提本年；报底上年；'}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tctb_taxparam 5");
        runner.execute("show");
        String shown = bytes.toString("UTF-8");
        // The labels stored in paramvalue are shown as their keys, comma-wrapped, in mulvalue.
        assertTrue(shown, shown.contains("mulvalue=,jtzt_bn,bdzt_sn,"));
        assertTrue(shown, shown.contains("control paramvalue {items=[") && shown.contains("jtzt_sn:计提上年"));

        runner.execute("set mulvalue ,jtzt_bn,jtzt_sn,");
        runner.execute("do save");
        // Both jtzt keys together cancel the save, so the stored mulvalue is still empty.
        assertTrue(bytes.toString("UTF-8").contains("error: 不能同时选择同一账簿的本年选项与上年选项，请修改\nsave: cancelled"));
        assertEquals("", HostStore.get().load("tctb_taxparam", 5).get("mulvalue"));

        HostStore.get().put("tctb_taxparam", JSON.parseObject("{'id': 6, 'org': 1, 'group': 1, 'paramkey': 'jsfs', 'ismultiple': '0',"
                + " 'avalibleval': '{\"1\":\"按月\",\"2\":\"按季\"}', 'paramvalue': '按月'}"));
        runner.execute("open tctb_taxparam 6");
        // Key 2 is saved as its label 按季 in paramvalue.
        runner.execute("set paramvalue 2");
        runner.execute("do save");
        assertEquals("按季", HostStore.get().load("tctb_taxparam", 6).get("paramvalue"));
    }
}
