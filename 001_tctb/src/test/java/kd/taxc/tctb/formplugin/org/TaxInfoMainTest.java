package kd.taxc.tctb.formplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.host.HostStore;

/**
 * A taxpayer's info edited (its register type picked among its taxation system's) and saved from the tax info
 * home; an operation its bill status does not allow refused.
 */
public class TaxInfoMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesTheEditAndRefusesToSubmitASubmittedOne() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        host.run("open tctb_tax_info_home", "set maincompany 新名称");
        // Only register types of taxation system 1 are offered, so 11 is listed and 12, of system
        // 2, is not.
        assertEquals("F7 registertype tax_info_registertype where [id in (11)]: 11(110)\n", host.run("click registertype"));
        // Record 1 is already at B, so the submit is refused and the status is unchanged.
        assertEquals("result: failed 只有暂存状态的数据才允许提交。\n", host.run("click toolbarap submit"));
        assertEquals("B", HostStore.get().load("tctb_tax_main", 1L).getString("billstatus"));
        String shown = host.run("click toolbarap save");
        assertTrue(shown, shown.startsWith("success: 保存成功\n"));
        assertEquals("新名称", HostStore.get().load("tctb_tax_main", 1L).getString("maincompany"));
        // The data held one category row, and the saved card holds 10.
        assertEquals(10, HostStore.get().load("tctb_tax_main", 1L).getDynamicObjectCollection("categoryentryentity").size());
    }
}
