/*
 * Switches bdaudittype on the tctb parameter page and checks that going back to 1 is refused while
 * a tctb_packaudittask exists.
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

/** A person switches the audit type on the tctb parameter page. */
public class TctbParameterPluginTest {

    @Test
    public void refusesBackToPackAuditWhileTasksAreOpen() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 2, 'number': 'A02', 'name': '分部'}"));
        // This open task for org 2 blocks the switch, and its org's number and name appear in the
        // message.
        HostStore.get().put("tctb_packaudittask", JSON.parseObject("{'id': 7, 'org': 2}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tctb_parameter");
        // Setting 2 first only shows a tip; setting 1 again is refused, and the value stays 2.
        runner.execute("set bdaudittype 2");
        runner.execute("set bdaudittype 1");
        String shown = bytes.toString("UTF-8");
        assertTrue(shown, shown.startsWith("tip: 切换打包审批后"));
        assertTrue(shown, shown.contains("message: 税务工作台存在未完成的配置任务，无法切换。请完成税务工作台配置任务后，再进行切换。 | A02   分部"));
        assertEquals("2", HostForms.current().getModel().getValue("bdaudittype"));
    }
}
