/*
 * Checks that saving a register type succeeds when taxationsys points at an enabled system with no
 * expdate. The save fails when it points at one with enable '0' and a past expdate.
 */
package kd.taxc.tctb.opplugin.registertype;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.taxc.tctb.opplugin.OpTestSupport;

/** Save of a register type (tax_info_registertype) checks its taxation system. */
public class RegistertypeSaveOpTest extends OpTestSupport {

    @Test
    public void saveChecksTheTaxationSystem() throws Exception {
        put("bd_taxationsys", "{'id': 1, 'number': '001', 'enable': '1', 'activedate': '2000-01-01'}");
        put("bd_taxationsys", "{'id': 2, 'number': '002', 'enable': '0', 'activedate': '2000-01-01', 'expdate': '2001-12-31'}");
        put("tax_info_registertype", "{'id': 10, 'number': '110', 'taxationsys': 1}");
        put("tax_info_registertype", "{'id': 11, 'number': '120', 'taxationsys': 2}");
        assertEquals("success: true, ids: [10]\n", run("op tax_info_registertype save 10"));
        // Record 11 gets both errors in this order and no id, so one failing check does not hide
        // the other.
        assertEquals("success: false, ids: []\nerror: 税收制度已被禁用。\nerror: 税收制度不在有效期内。\n",
                run("op tax_info_registertype save 11"));
    }
}
