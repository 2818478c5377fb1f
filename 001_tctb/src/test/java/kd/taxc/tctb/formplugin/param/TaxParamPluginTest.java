package kd.taxc.tctb.formplugin.param;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** JOBS.md B1: a person edits a tax parameter in its form. */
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
        assertTrue(shown, shown.contains("mulvalue=,jtzt_bn,bdzt_sn,"));
        assertTrue(shown, shown.contains("control paramvalue {items=[") && shown.contains("jtzt_sn:计提上年"));

        runner.execute("set mulvalue ,jtzt_bn,jtzt_sn,");
        runner.execute("do save");
        assertTrue(bytes.toString("UTF-8").contains("error: 不能同时选择同一账簿的本年选项与上年选项，请修改\nsave: cancelled"));
        assertNull(HostStore.get().load("tctb_taxparam", 5).get("mulvalue"));
    }
}
