/*
 * Checks the tax info home against TaxInfoTestData's two orgs and org 101's submitted taxpayer 1.
 * Each printed 'opened' line records the form shown, its status, its parameters and where it
 * opens, and the tests compare these lines whole. The org tree and list box are read from the
 * parent view, while the current form is the taxpayer card.
 */
package kd.taxc.tctb.formplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.host.HostForms;
import kd.bos.host.HostStore;

/** The tax info home's org tree, node clicks, search, list box, hyperlinks and toolbar items. */
public class TaxInfoHomeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensTheTaxpayerOfTheOrgAPersonGoesTo() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        host.run("open tctb_tax_info_home");
        // Opening the home shows taxpayer 1, which is org 101's card.
        assertEquals("1", HostForms.current().getFormShowParameter().getPkId().toString());
        assertEquals("101 总公司 [102 分公司]", HostForms.current().getParentView().getControl("orgtree").getState().get("nodes"));
        // Org 102 has no card, so the click opens a new one in the container with orgid 102.
        assertEquals("opened tctb_tax_main ADDNEW {pkid=null, isForbidden=null, orgid=102, isEntity=false} InContainer\n", host.run("click orgtree 102"));
        // The list box item follows the clicked org 102.
        assertEquals("[102 税收制度1]", HostForms.current().getParentView().getControl("listboxap").getState().get("items").toString());
        // Searching by the org name opens 101's existing card in edit mode.
        assertEquals("opened tctb_tax_main #1 EDIT {pkid=1, isForbidden=null, orgid=101, isEntity=false} InContainer\n", host.run("click entitysearchap 总公司"));
        String shown = host.run("click toolbarap importdetails");
        // importdetails opens a bos_list of bos_importlog in a new tab.
        assertTrue(shown, shown.startsWith("opened bos_list ADDNEW {} MainNewTabPage list of bos_importlog"));
        host.run("click toolbarap save");
        // Clicking the org number column of a billlistap row opens the home again in list mode,
        // carrying the org and the pkid.
        assertEquals("opened tctb_tax_info_home ADDNEW {listFlag=true, listOrgId=101, pkid=1} MainNewTabPage\n", host.run("click billlistap 0 orgid_number"));
    }

    @Test
    public void opensTheDefaultOrgsTaxpayerEditableBesideADisabledOrgAndByTaxationSystemAlone() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        // Org 103 is added under 101 with tax org status '0', so the tree holds a disabled org
        // beside the default one.
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 103, 'number': 'A03', 'parent': 101}"));
        HostStore.get().put("bastax_taxorg", JSON.parseObject("{'id': 103, 'org': 103, 'status': '0'}"));
        host.run("open tctb_tax_info_home");
        // Even so, the default org's card opens editable.
        assertEquals(OperationStatus.EDIT, HostForms.current().getFormShowParameter().getStatus());
        // Passing only taxationsys 1 as a parameter still opens taxpayer 1.
        host.run("open tctb_tax_info_home {\"taxationsys\": \"1\"}");
        assertEquals("1", HostForms.current().getFormShowParameter().getPkId().toString());
    }

    @Test
    public void theMenusListModeActsOnTheSelectedTaxpayers() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        // menuFlag opens the home in list mode, where the toolbar items act on the selected rows.
        host.run("open tctb_tax_info_home {\"menuFlag\":\"true\"}");
        // With no row selected, submit only shows a tip.
        assertEquals("tip: 请选择要执行的数据。\n", host.run("click toolbarap submit"));
        assertEquals("success: 撤销成功\n", host.run("click billlistap 0", "click toolbarap unsubmit"));
        // Unsubmit moves card 1's billstatus from B to A.
        assertEquals("A", HostStore.get().load("tctb_tax_main", 1L).getString("billstatus"));
        assertEquals("success: 提交成功\n", host.run("click billlistap 0", "click toolbarap submit"));
    }

    @Test
    public void submittedTaxpayerJoinsItsSuperiorsSharingSchemeWhenConfirmed() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        // A new card for 102 is given taxation system 1 before it is submitted.
        host.run("open tctb_tax_info_home", "click orgtree 102", "set taxationsys 1");
        String shown = host.run("click toolbarap submit");
        // After a successful submit, a confirm asks whether to join the superior's sharing scheme.
        assertTrue(shown, shown.startsWith("success: 提交成功\n") && shown.endsWith("confirm: 是否加入上级自动共享方案？ (YesNo)\n"));
        assertEquals("success: 操作成功\n", host.run("answer yes"));
        // Yes adds 102 to scheme 500, which belongs to 101, so its entries grow from one to two.
        assertEquals(2, HostStore.get().load("bdtaxr_sharing_scheme", 500L).getDynamicObjectCollection("entryentity").size());
    }
}
