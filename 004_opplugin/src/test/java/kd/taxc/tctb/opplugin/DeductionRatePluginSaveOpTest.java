/*
 * Saves R&D deduction-rate bills and checks the refusals expected for a duplicate org, overlapping
 * periods and a start date not on the 1st of a month.
 */
package kd.taxc.tctb.opplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Save of the R&D deduction rates of an org (tctb_deduction_rate). */
public class DeductionRatePluginSaveOpTest extends OpTestSupport {

    @Test
    public void saveChecksOrgAndPeriods() throws Exception {
        // Org 100's two half-year periods meet without overlap and both start on the 1st, so this
        // bill is valid.
        put("tctb_deduction_rate", "{'id': 10, 'org': 100, 'entryentity': [{'datestart': '2024-01-01', 'dateend': '2024-06-30'},"
                + " {'datestart': '2024-07-01', 'dateend': '2024-12-31'}]}");
        // The second period starts 2024-06-01, before the first ends on 06-30, so the two overlap.
        put("tctb_deduction_rate", "{'id': 12, 'org': 101, 'entryentity': [{'datestart': '2024-01-01', 'dateend': '2024-06-30'},"
                + " {'datestart': '2024-06-01', 'dateend': '2024-12-31'}]}");
        // The start date is the 2nd of the month, and the end date is omitted.
        put("tctb_deduction_rate", "{'id': 13, 'org': 102, 'entryentity': [{'datestart': '2024-01-02'}]}");
        assertEquals("success: true, ids: [10]\n", run("op tctb_deduction_rate save 10"));
        // A second bill for org 100, refused only because bill 10 was saved first.
        put("tctb_deduction_rate", "{'id': 11, 'org': 100}");
        assertEquals("success: false, ids: []\nerror: 已存在相同编码税务组织，请修改\n", run("op tctb_deduction_rate save 11"));
        assertEquals("success: false, ids: []\nerror: 研发加计扣除率维护有效期存在重叠，请重新选择。\n", run("op tctb_deduction_rate save 12"));
        assertEquals("success: false, ids: []\nerror: 有效期起只能选择月初1号。\n", run("op tctb_deduction_rate save 13"));
    }
}
