/*
 * Runs the org map relation upgrade on group G01 with three tax org rows. It then checks each
 * row's number, status, creator, master and enable flag.
 */
package kd.taxc.tctb.mservice.upgrade;

import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.column;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.put;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.sql;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.upgrade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Rows of the org mapping groups become numbered, audited, enabled org map relations. */
public class OrgMapRelationUpgradeTest {

    @Before
    public void start() {
        UpgradeHost.start();
    }

    @Test
    public void rowsWithoutMasterGetNumbersFromTheCodeRule() {
        // The code rule builds prefix R-, then the group number, then a 3-digit serial that counts
        // on from 0, so rows 11 and 12 get R-G01001 and R-G01002.
        put("bos_coderule", "{'id': 1, 'bizobjectid': 'tctb_orgmaprelation', 'prefix': 'R-', 'field': 'group.number', 'length': 3, 'serial': 0}");
        // Rows whose master is 0 or null are upgraded, two in all; row 13 already has master 13
        // and number OLD and keeps them, with no creator or enable flag set.
        sql("INSERT INTO t_tctb_orgmapentity (FID, FNUMBER, FCREATORID) VALUES (1, 'G01', 5)",
                "INSERT INTO t_tctb_orgmap_taxorg (FID, FENTRYID, FMASTERID, FNUMBER, FSTATUS) VALUES"
                        + " (1, 11, 0, NULL, 'A'), (1, 12, NULL, NULL, 'A'), (1, 13, 13, 'OLD', 'C')");
        String out = upgrade(OrgMapRelationUpgradeMServiceImpl.class);
        assertTrue(out, out.contains("success=true log=升级成功：2"));
        assertEquals(Arrays.asList("11:R-G01001:C:5:11:1", "12:R-G01002:C:5:12:1", "13:OLD:C::13:"),
                column("SELECT CONCAT(FENTRYID, ':', FNUMBER, ':', FSTATUS, ':', FCREATORID, ':', FMASTERID, ':', FENABLE)"
                        + " FROM t_tctb_orgmap_taxorg ORDER BY FENTRYID"));
    }
}
