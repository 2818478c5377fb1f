/*
 * Opens the task monitor lists through a HostRunner and checks the text they print. The first test
 * covers the task definition filter and the hyperlink to a task's details, and then the retry of a
 * failed detail. The second checks the tax org filter offered to a user whose role has no org.
 */
package kd.taxc.tctb.formplugin.taskmonistor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** A person opens a task's details from the task monitor list and retries a failed one. */
public class TaskMonitorListPluginTest {

    @Test
    public void opensTheDetailsOfTheTaskAndRetriesTheFailedOne() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore store = HostStore.get();
        // Cloud 900, app 901 under that cloud, and two task definitions of app 901 form the chain
        // behind the task definition filter.
        store.put("bos_devportal_bizcloud", JSON.parseObject("{'id': 900, 'number': 'taxc'}"));
        store.put("bos_devportal_bizapp", JSON.parseObject("{'id': 901, 'number': 'tcvat', 'bizcloud': 900}"));
        store.put("sch_taskdefine", JSON.parseObject("{'id': '2NQ73WR=MKQU', 'appid': '901', 'name': '生成底稿'}"));
        store.put("sch_taskdefine", JSON.parseObject("{'id': 'OTHER', 'appid': '901', 'name': '其他'}"));
        store.put("tctb_task_monitor", JSON.parseObject("{'id': 60, 'taskid': 'T60', 'taskdefine': '2NQ73WR=MKQU'}"));
        store.put("tctb_task_monitor_detail", JSON.parseObject("{'id': 61, 'parentid': 'T60', 'status': 'FAILED', 'skssqq': '2024-01-01', 'skssqz': '2024-01-31'}"));
        store.put("tctb_task_monitor_detail", JSON.parseObject("{'id': 62, 'parentid': 'T99', 'status': 'FAILED'}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tctb_task_monitor_list");
        runner.execute("show");
        runner.execute("click billlistap 0");
        runner.execute("show");
        String shown = bytes.toString("UTF-8");
        // Only the first definition is offered, even though "OTHER" belongs to the same app, and
        // no value is preset.
        assertTrue(shown, shown.contains("filter taskdefine.name items=[2NQ73WR=MKQU:生成底稿] default=[]"));
        // Clicking the monitor row opens the detail list in ADDNEW with the clicked task's
        // definition and its taskid as parentid.
        assertTrue(shown, shown.contains("opened bos_list ADDNEW {isHyperLinkClick=Y, taskdefine=2NQ73WR=MKQU, parentid=T60}"));
        // Only detail 61, whose parentid is T60, is listed. Its two period dates are shown as a
        // single range in 年月日 form.
        assertTrue(shown, shown.endsWith("row {id=61, taskname=null, status=FAILED, skssqq=2024年01月01日-2024年01月31日}\n"));

        runner.execute("click billlistap 0");
        // After the retry the failed detail of T60 is still FAILED, and a new SCHEDULED detail
        // with parentid T60 is expected. Detail 62 of T99 is left alone.
        runner.execute("do retry");
        assertEquals("[FAILED:T60, FAILED:T99, SCHEDULED:T60]", store.loadAll("tctb_task_monitor_detail").stream()
                .map(d -> d.getString("status") + ":" + d.getString("parentid")).collect(Collectors.toList()).toString());
    }

    @Test
    public void offersAUserWithoutOrgsNoTaxpayerOrg() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 1, 'name': '总部'}"));
        store.put("bastax_taxorg", JSON.parseObject("{'id': 1, 'org': 1, 'istaxpayer': true, 'status': '1'}"));
        store.put("tctb_tax_main", JSON.parseObject("{'id': 81, 'orgid': 1}"));
        // The user's role has no org, while org 1 is a taxpayer with a tax main record.
        store.put("perm_userrole", JSON.parseObject("{'id': 1, 'user': 1, 'role': 31}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        runner.execute("open tctb_task_monitor_detail_list");
        runner.execute("show");
        String shown = bytes.toString("UTF-8");
        // The taxorg filter then offers no items and no default.
        assertTrue(shown, shown.contains("filter taxorg.name items=[] default=[]"));
    }
}
