/*
 * Checks that deleting provisions of a declaration draft keeps its generatebusinessdoc flag on
 * while a provision with the draft's number in entitynumber remains. Deleting the last one turns
 * the flag off and sets businessdocno to a single space.
 */
package kd.taxc.tctb.opplugin.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;
import kd.taxc.tctb.opplugin.OpTestSupport;

/** Deleting the last provisions of a declaration draft marks the draft as having no business bill. */
public class TaxprovisionListDeleteOpTest extends OpTestSupport {

    @Test
    public void deleteOfTheLastProvisionResetsTheDraft() throws Exception {
        put("itp_proviston_taxes", "{'id': 40, 'billno': 'T1', 'entitynumber': 'D001', 'sourcedrafttype': 'zzs'}");
        put("itp_proviston_taxes", "{'id': 41, 'billno': 'T2', 'entitynumber': 'D001', 'sourcedrafttype': 'zzs'}");
        // The draft's businessdocno names only T1, yet both provisions point at it through
        // entitynumber D001.
        put("tpo_declare_main_tsd", "{'id': 70, 'billno': 'D001', 'generatebusinessdoc': true, 'businessdocno': 'T1'}");
        assertEquals("success: true, ids: [40]\n", run("op itp_proviston_taxes delete 40"));
        assertFalse(HostStore.get().exists("itp_proviston_taxes", 40L));
        // The flag is still true after T1 is gone because provision 41 remains for D001, so the
        // reset follows the remaining provisions rather than businessdocno.
        assertEquals(true, HostStore.get().load("tpo_declare_main_tsd", 70L).getBoolean("generatebusinessdoc"));
        assertEquals("success: true, ids: [41]\n", run("op itp_proviston_taxes delete 41"));
        DynamicObject draft = HostStore.get().load("tpo_declare_main_tsd", 70L);
        assertEquals(false, draft.getBoolean("generatebusinessdoc"));
        // A single space is expected here, not an empty string or null.
        assertEquals(" ", draft.getString("businessdocno"));
    }
}
