package kd.taxc.tctb.opplugin.packaudit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.host.HostStore;
import kd.taxc.tctb.opplugin.OpTestSupport;

/** Operations on tax main info are refused while its org has a pack audit task (bdaudittype 2). */
public class PackAuditCheckOpTest extends OpTestSupport {

    @Test
    public void packAuditRefusesOrgsWithATask() throws Exception {
        put("bos_org", "{'id': 100, 'number': 'A01'}");
        put("bos_org", "{'id': 101, 'number': 'A02', 'parent': 100}");
        put("tctb_tax_main", "{'id': 10, 'orgid': 101, 'billstatus': 'A'}");
        put("tctb_packaudittask", "{'id': 20, 'org': 101}");
        // the tctb default of bdaudittype is "1": no pack audit
        assertEquals("success: true, ids: [10]\n", run("op tctb_tax_main submit 10"));
        // Pack audit is turned on for parent org 100, and the audit of child org 101's bill is
        // then refused.
        put("bos_appparameter", "{'id': 30, 'appid': 'tctb', 'org': 100, 'bdaudittype': '2'}");
        assertEquals("success: false, ids: []\nerror: 该组织存在打包整体校验任务，不允许审核。\n", run("op tctb_tax_main audit 10"));
        // The submit moved the bill to B, and the refused audit leaves it there.
        assertEquals("B", HostStore.get().load("tctb_tax_main", 10L).getString("billstatus"));
        // Without the task, the audit passes.
        HostStore.get().delete("tctb_packaudittask", 20L);
        assertEquals("success: true, ids: [10]\n", run("op tctb_tax_main audit 10"));
    }
}
