/*
 * Checks what the pack audit workflow plug-in prints for two tax main records. It runs the check
 * under pack audit parameter '2' and again under '1', after syncing org 101 into a pack audit
 * task.
 */
package kd.taxc.tctb.business.packaudit;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The workflow engine asks the pack audit plug-in whether a record may go on. */
public class PackAuditWorkflowPluginTest {

    private static final String WORKFLOW = "workflow kd.taxc.tctb.business.packaudit.PackAuditWorkflowPlugin tctb_tax_main ";

    @Test
    public void holdsBackOrgsWithAPackAuditTask() throws Exception {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        // Org 101 is a child of org 100, and the app parameter is set on org 100.
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01', 'parent': 0}"));
        store.put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A02', 'parent': 100}"));
        store.put("bos_appparameter", JSON.parseObject("{'id': 9, 'appid': 'tctb', 'org': 100, 'bdaudittype': '2'}"));
        store.put("tctb_tax_main", JSON.parseObject("{'id': 1, 'orgid': 101}"));
        store.put("tctb_tax_main", JSON.parseObject("{'id': 2, 'orgid': 100}"));
        PackAuditTaskBusiness.syncBaseInitConfig(Arrays.asList(101L, 101L), "save");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        // Record 1 belongs to org 101, which has a task, and prints false. Record 2 belongs to org
        // 100, which has none, and prints true.
        runner.execute(WORKFLOW + "1");
        runner.execute(WORKFLOW + "2");
        // without the pack audit (parameter 1) every record goes on
        store.put("bos_appparameter", JSON.parseObject("{'id': 9, 'appid': 'tctb', 'org': 100, 'bdaudittype': '1'}"));
        runner.execute(WORKFLOW + "1");
        assertEquals("hasTrueCondition: false\nhasTrueCondition: true\nhasTrueCondition: true\n",
                bytes.toString("UTF-8").replace("\r", ""));
        assertEquals(1, store.loadAll("tctb_packaudittask").size());
    }
}
