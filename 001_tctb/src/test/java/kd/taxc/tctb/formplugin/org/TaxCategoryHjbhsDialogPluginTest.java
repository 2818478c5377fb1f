/*
 * Runs the taxpayer card's dialog for row 6 of categoryentryentity through TaxInfoTestData and
 * checks what submit and cancel leave in the card's hjbhsentity. The first test covers the
 * duplicate permit number check, the confirm on cancelling with changes and what each answer
 * keeps. The second checks row order after a permit is inserted above a saved one.
 */
package kd.taxc.tctb.formplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostForms;

/** The environmental tax card's dialog gives its permits to the taxpayer's info; leaving with changes asks first. */
public class TaxCategoryHjbhsDialogPluginTest {

    /**
     * Each test gets a fresh folder for the data file that TaxInfoTestData writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void submitGivesThePermitsBackAndCancelAsksFirst() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        // The two dialog rows are both given number PW-001, which sets up the duplicate check.
        host.run("open tctb_tax_info_home", "click orgtree 102", "click categoryentryentity 6", "set number PW-001 0", "set swrw true", "set number PW-001 1");
        // Submit names the second row as the duplicate and keeps the dialog open.
        assertEquals("error: 第2行：已存在相同排污许可证编号。\n", host.run("do submit"));
        host.run("set number PW-002 1");
        // Answering no to the confirm keeps the dialog open, which the form id check below shows.
        String shown = host.run("click btncancel", "answer no");
        assertTrue(shown, shown.startsWith("confirm: 检测到您有更改内容，是否不保存直接退出？"));
        assertEquals("tctb_hjbhs_dialog", HostForms.current().getFormShowParameter().getFormId());
        // With the duplicate fixed, submit closes the dialog, and the card's first permit holds
        // PW-001 with pollutant type 101.
        assertEquals("closed tctb_hjbhs_dialog\n", host.run("do submit"));
        DynamicObject permit = HostForms.current().getModel().getEntryRowEntity("hjbhsentity", 0);
        assertEquals("PW-001", permit.getString("hjbhs_number"));
        assertEquals("101", permit.getString("hjbhs_pollutanttype"));

        // A remark typed and then abandoned by answering yes returns to the card without the
        // remark.
        host.run("click categoryentryentity 6", "set remark 备注 0", "click btncancel", "answer yes");
        assertEquals("tctb_tax_main", HostForms.current().getFormShowParameter().getFormId());
        assertNull(HostForms.current().getModel().getEntryRowEntity("hjbhsentity", 0).get("hjbhs_remark"));
    }

    @Test
    public void aPermitInsertedAboveASavedOneIsGivenBackWithItsOwnData() throws Exception {
        TaxInfoTestData host = new TaxInfoTestData(folder.getRoot());
        // The card is saved with one permit, and the dialog then inserts PW-000 at row 0.
        host.run("open tctb_tax_info_home", "click orgtree 102", "set taxationsys 1", "click categoryentryentity 6", "set number PW-001 0",
                "do submit", "click toolbarap save", "click categoryentryentity 6", "do insertentry", "set number PW-000 0", "do submit");
        // The card lists the saved PW-001 first and the inserted PW-000 after it, so the dialog's
        // row order is not carried over.
        DynamicObjectCollection permits = HostForms.current().getModel().getEntryEntity("hjbhsentity");
        assertEquals("PW-001", permits.get(0).getString("hjbhs_number"));
        assertEquals("PW-000", permits.get(1).getString("hjbhs_number"));
    }
}
