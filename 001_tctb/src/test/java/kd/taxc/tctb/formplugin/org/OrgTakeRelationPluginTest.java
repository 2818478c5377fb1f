/*
 * Drives the org take relation form through one HostRunner session and checks the stored
 * tctb_org_takedata rows after each save. A second row is filled and saved, then deleted through
 * the confirming entry delete, first refused and then confirmed. Last, a row without a function
 * type is refused on save. The output buffer is never reset, so each check reads only its end.
 */
package kd.taxc.tctb.formplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** The org take relation form saves its rows to tctb_org_takedata and deletes them on confirmation. */
public class OrgTakeRelationPluginTest {

    @Test
    public void savesAndDeletesAccountOrgRows() throws Exception {
        HostRunner.start(1L, 1L, "tctb");
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A01', 'name': '总公司', 'duty': '10'}"));
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 102, 'number': 'A02', 'name': '分公司', 'duty': '10'}"));
        HostStore.get().put("bos_org_biz", JSON.parseObject("{'id': 10, 'number': '10'}"));
        // This stored row, with 101 as both tax org and account org, is the form's first row; the
        // commands ending in 1 edit the second row.
        HostStore.get().put("tctb_org_takedata", JSON.parseObject("{'id': 1, 'taxorg': 101, 'accountorg': 101, 'startdate': '2000-01-01', 'cmborgtype': 10}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HostRunner runner = new HostRunner(new PrintStream(bytes, true, "UTF-8"), new File("."));
        for (String command : new String[]{"open tctb_org_takerelation", "set accountorg 102 1", "set startdate 2021-03-15 1",
                "set cmborgtype 10 1", "click toolbarap item_save"}) {
            runner.execute(command);
        }
        assertTrue(bytes.toString("UTF-8").endsWith("success: 保存成功\n"));
        assertEquals(2, HostStore.get().loadAll("tctb_org_takedata").size());
        DynamicObject added = HostStore.get().loadAll("tctb_org_takedata").get(1);
        assertEquals(102L, added.getLong("accountorg.id"));
        // The entered start date 2021-03-15 is stored as 2021-03-01, the first day of its month.
        assertEquals("2021-03-01", String.format("%tF", added.getDate("startdate")));

        // Answering no to the delete confirm keeps the row, so the save still leaves two stored
        // rows.
        for (String command : new String[]{"click accountorg_entity 1", "do donothingdeleteentry", "answer no", "click toolbarap item_save"}) {
            runner.execute(command);
        }
        assertEquals(2, HostStore.get().loadAll("tctb_org_takedata").size());
        // Answering yes removes the row, and the save deletes it from the store, leaving only the
        // 101 row.
        for (String command : new String[]{"click accountorg_entity 1", "do donothingdeleteentry", "answer yes", "click toolbarap item_save"}) {
            runner.execute(command);
        }
        assertEquals(1, HostStore.get().loadAll("tctb_org_takedata").size());
        assertEquals(101L, HostStore.get().loadAll("tctb_org_takedata").get(0).getLong("accountorg.id"));

        // the tip names the tax org's row, not the account org's
        for (String command : new String[]{"set accountorg 102 1", "set startdate 2021-03-15 1", "click toolbarap item_save"}) {
            // No cmborgtype is set on this row, so the save is refused.
            runner.execute(command);
        }
        // Only the end of the buffer is checked, because it holds every earlier message too.
        assertTrue(bytes.toString("UTF-8").endsWith("第1行的税务组织总公司职能类型不能为空。\n"));
    }
}
