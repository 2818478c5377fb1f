/*
 * Runs three upgrade services through UpgradeHost, which starts fresh before each test. Rows are
 * written by SQL or through the store, and columns are read back. A draft flag becomes '1' only
 * where a matching adjustment or edit exists. Take relations are copied into org relations once; a
 * second run reports there is nothing to update.
 */
package kd.taxc.tctb.mservice.upgrade;

import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.column;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.put;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.sql;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.upgrade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** The upgrades of the declaration drafts' modified flag and of the org take relations. */
public class DraftAndOrgRelationUpgradeTest {

    @Before
    public void start() {
        UpgradeHost.start();
    }

    @Test
    public void incomeTaxDraftsWithAdjustmentsAreModified() {
        // Both drafts cover the same quarter, for orgs 10 and 11; org 11's adjustment amount is 0,
        // and its draft stays '0'.
        put("tctb_draft_main", "{'id': 1, 'drafttype': 'qysdsjb', 'org': 10, 'startdate': '2023-01-01', 'enddate': '2023-03-31'}");
        put("tctb_draft_main", "{'id': 2, 'drafttype': 'qysdsjb', 'org': 11, 'startdate': '2023-01-01', 'enddate': '2023-03-31'}");
        sql("INSERT INTO t_tctb_draft_main (FID, FBILLNO, FDRAFTTYPE, FISMODIFIED) VALUES (1, 'D1', 'qysdsjb', '0'), (2, 'D2', 'qysdsjb', '0')",
                "INSERT INTO t_tccit_adjust_detail (FID, FORGID, FSKSSQQ, FSKSSQZ, FADJUSTAMOUNT) VALUES"
                        + " (1, 10, '2023-01-01', '2023-03-31', 100), (2, 11, '2023-01-01', '2023-03-31', 0)");
        upgrade(DraftMainUpgradeService.class);
        assertEquals(Arrays.asList("1", "0"), column("SELECT FISMODIFIED FROM t_tctb_draft_main ORDER BY FID"));
    }

    @Test
    public void vatDraftsWithEditsAreModified() {
        // Both edit rows point at draft number D1, so D1 is flagged, while D2 has no edits and
        // stays '0'.
        sql("INSERT INTO t_tctb_draft_main (FID, FBILLNO, FDRAFTTYPE, FISMODIFIED) VALUES (1, 'D1', 'zzs', '0'), (2, 'D2', 'zzs', '0')",
                "INSERT INTO t_tcvat_draft_edit (FID, FDRAFTNUMBER) VALUES (1, 'D1'), (2, 'D1')");
        String out = upgrade(TcvatDraftMainUpgradeService.class);
        assertTrue(out, out.contains("success=true log=TCVAT DRAFTMAIN ISMODIFIED DATA Upgrade SUCCESS!"));
        assertEquals(Arrays.asList("1", "0"), column("SELECT FISMODIFIED FROM t_tctb_draft_main ORDER BY FID"));
    }

    @Test
    public void currentTakeRelationsBecomeOrgRelationsOnce() {
        // Relation 1 has no end date and becomes an org relation from account org 20 to tax org
        // 10; relation 2 ended in 2021 and is not copied.
        sql("INSERT INTO t_tctb_org_takedata (FID, FTAXORG, FACCOUNTORG, FSTARTDATE, FENDDATE) VALUES"
                + " (1, 10, 20, '2020-01-01', NULL), (2, 11, 21, '2020-01-01', '2021-01-01')");
        assertTrue(upgrade(OrgTakeRelationUpgradeService.class).contains("log=OrgTakeRelationUpgradeService update success"));
        // relations exist now: the second run leaves them alone
        assertTrue(upgrade(OrgTakeRelationUpgradeService.class).contains("log=not OrgTakeRelation date update"));
        assertEquals(Collections.singletonList("1:20:10:1234103052718327808"),
                column("SELECT CONCAT(FID, ':', FFROMORGID, ':', FTOORGID, ':', FTYPERELATIONID) FROM t_org_orgrelation"));
    }
}
