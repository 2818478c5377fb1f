/*
 * Checks the upgrades of tax main rows and of the records that depend on them. Each test starts a
 * fresh UpgradeHost, writes rows by SQL into tables or by put into store entities, runs one
 * upgrade, and reads results back as joined column text. Two tests add a bad row after a good run,
 * so the upgrade reports success=false.
 */
package kd.taxc.tctb.mservice.upgrade;

import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.column;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.put;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.sql;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.upgrade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.host.HostStore;

/** The upgrades of the tax main info (t_tctb_tax_main and what hangs on it). */
public class TaxMainUpgradeTest {

    @Before
    public void start() {
        UpgradeHost.start();
    }

    @Test
    public void accountingStandardsBecomeCriterionIds() {
        // Standard '2' maps to a criterion id, while the unmapped '9' leaves the column null.
        sql("INSERT INTO t_tctb_tax_main (FID, FACCOUNTINGSTANDARDS) VALUES (50, '2'), (51, '9')");
        upgrade(TaxinfoMainUpgradeService.class);
        assertEquals(Arrays.asList("1072508277482326021", "null"), column("SELECT FACCOUNTCRITERION FROM t_tctb_tax_main ORDER BY FID"));
    }

    @Test
    public void regulatedAreaMovesToOrgAttributes() {
        // Only row 50 has a regulated area, so one history row is counted and moved to the org
        // attribute table as 50:7; both rows' old column then reads 0.
        sql("INSERT INTO t_tctb_tax_main (FID, FREGULATEDAREAS) VALUES (50, 7), (51, 0)");
        String out = upgrade(TaxMainInfoOrgAttrUpgradeService.class);
        assertTrue(out, out.contains("共1条历史数据，升级1条"));
        assertEquals(Arrays.asList("50:7"), column("SELECT FID || ':' || FBASEDATAID FROM t_tctb_tax_main_orgattr"));
        assertEquals(Arrays.asList("0", "0"), column("SELECT FREGULATEDAREAS FROM t_tctb_tax_main ORDER BY FID"));
    }

    @Test
    public void entityOrgsAreMarkedInitialAndEntity() {
        // Pattern 1 has type '1' and pattern 2 has type '3'; orgs A01 and A03 use pattern 1, and
        // A02 uses pattern 2.
        put("bos_org_pattern", "{'id': 1, 'patterntype': '1'}");
        put("bos_org_pattern", "{'id': 2, 'patterntype': '3'}");
        put("bos_org", "{'id': 10, 'number': 'A01', 'orgpattern': 1}");
        put("bos_org", "{'id': 11, 'number': 'A02', 'orgpattern': 2}");
        put("bos_org", "{'id': 12, 'number': 'A03', 'orgpattern': 1}");
        sql("INSERT INTO t_tctb_tax_main (FID, FNUMBER, FISINITIAL, FISENTITY) VALUES (50, 'A01', NULL, '0'), (51, 'A02', '0', '0'), (52, 'A03', '1', '0')");
        assertTrue(upgrade(TaxInfoIsEntityUpgradeService.class).contains("success=true"));
        // COALESCE reads a null initial flag as '0'. Only A01, whose initial flag was null,
        // changes to '11'; A02 and A03 keep their set flags, although A03 shares A01's pattern.
        assertEquals(Arrays.asList("11", "00", "10"), column("SELECT COALESCE(FISINITIAL, '0') || FISENTITY FROM t_tctb_tax_main ORDER BY FID"));

        // an org pattern without its type stops the upgrade: reported as a failure
        put("bos_org_pattern", "{'id': 3}");
        // Org A04 and tax main row 53 use the untyped pattern, so the rerun reaches it.
        put("bos_org", "{'id': 13, 'number': 'A04', 'orgpattern': 3}");
        sql("INSERT INTO t_tctb_tax_main (FID, FNUMBER, FISINITIAL, FISENTITY) VALUES (53, 'A04', NULL, '0')");
        String out = upgrade(TaxInfoIsEntityUpgradeService.class);
        assertTrue(out, out.contains("success=false"));
    }

    @Test
    public void taxOfficeComesFromTheRegisterAddress() {
        // Full names join the levels with underscores; ids 310, 311 and 301 are the city, district
        // and other city where the offices below sit.
        put("bd_admindivision", "{'id': 300, 'fullname': '广东省_深圳市_南山区_粤海街道'}");
        put("bd_admindivision", "{'id': 301, 'fullname': '广东省_广州市'}");
        put("bd_admindivision", "{'id': 302, 'fullname': '广东省_深圳市_南山区_蛇口街道'}");
        put("bd_admindivision", "{'id': 303, 'fullname': '广东省_深圳市_福田区_园岭街道'}");
        put("bd_admindivision", "{'id': 310, 'fullname': '广东省_深圳市'}");
        put("bd_admindivision", "{'id': 311, 'fullname': '广东省_深圳市_南山区'}");
        // Row 50's address lies in district 311, so it gets office 901 rather than city office
        // 900. Row 54 is in the same city but another district, so it falls back to 900. Row 51's
        // address is city 301 itself, giving office 902.
        sql("INSERT INTO t_bastax_taxorgan (FID, FTAXORGANADDRESS) VALUES (900, 310), (901, 311), (902, 301)",
                "INSERT INTO t_tctb_tax_main (FID, FNUMBER, FISENTITY, FREGISTERADDRESS, FTAXOFFICE) VALUES"
                        + " (50, 'A01', '1', '300', 0), (51, 'A02', '1', '301', NULL), (52, 'A03', '0', '300', 0),"
                        + " (53, 'A04', '1', '302', 0), (54, 'A05', '1', '303', 0)");
        upgrade(TaxinfoTaxOfficeUpgradeService.class);
        // the district's office wins over the city's, for every address in it; not an entity: left alone
        assertEquals(Arrays.asList("901", "902", "0", "901", "900"), column("SELECT FTAXOFFICE FROM t_tctb_tax_main ORDER BY FID"));
    }

    @Test
    public void taxSourcesGetTheTaxOfficeOfTheirOrg() {
        // Org 10's tax main office is 900. Rows with office 0 for org 10 (tds row 1 and the rental
        // row) get 900, and tds row 2 keeps 901. The fcs row of org 11, which has no tax main row,
        // stays 0.
        sql("INSERT INTO t_tctb_tax_main (FID, FORGID, FTAXOFFICE) VALUES (50, 10, 900)",
                "INSERT INTO t_tdm_tds_basic_info (FID, FORGID, FTAXAUTHORITYDYO) VALUES (1, 10, 0), (2, 10, 901)",
                "INSERT INTO t_tdm_house_rental_info (FID, FORG, FTAXAUTHORITYDYO) VALUES (3, 10, 0)",
                "INSERT INTO t_tdm_fcs_basic_info (FID, FORG, FTAXAUTHORITYDYO) VALUES (4, 11, 0)");
        upgrade(TaxOfficeUpgradeService.class);
        assertEquals(Arrays.asList("900", "901"), column("SELECT FTAXAUTHORITYDYO FROM t_tdm_tds_basic_info ORDER BY FID"));
        assertEquals(Arrays.asList("900"), column("SELECT FTAXAUTHORITYDYO FROM t_tdm_house_rental_info"));
        assertEquals(Arrays.asList("0"), column("SELECT FTAXAUTHORITYDYO FROM t_tdm_fcs_basic_info"));

        // an org's taxpayer without a tax office fails the update: reported as a failure
        sql("INSERT INTO t_tctb_tax_main (FID, FORGID, FTAXOFFICE) VALUES (51, 11, NULL)");
        // Org 11 now has a tax main row with a null office, which the fcs row of org 11 reaches on
        // this run.
        String out = upgrade(TaxOfficeUpgradeService.class);
        assertTrue(out, out.contains("success=false"));
    }

    @Test
    public void qualificationsAndCompanyTypesAreMapped() {
        // Each row's qualification type and company type are mapped to new values and given a
        // profit type, and row 3's FSHANGHAI becomes '1'; row 4's unmapped pair 2/99 stays as it
        // is, with no profit type.
        sql("INSERT INTO t_tctb_apitudeinfo (FID, FENTRYID, FSHANGHAI, FAPITUDETYPE, FCOMPANYTYPE) VALUES"
                + " (50, 1, '0', 1, 14), (50, 2, '0', 3, 20), (50, 3, '0', 1, 4), (50, 4, '0', 2, 99)");
        upgrade(TaxinfoIncInfoUpgradeService.class);
        assertEquals(Arrays.asList("0:2:1072517372947991552:资质期内减按15%税率", "0:5:1073258318929116160:定额免税",
                "1:4:1073169005721730048:资质期内减按15%税率", "0:2:99:null"),
                column("SELECT FSHANGHAI || ':' || FAPITUDETYPE || ':' || FCOMPANYTYPE || ':' || COALESCE(FPROFITTYPE, 'null')"
                        + " FROM t_tctb_apitudeinfo ORDER BY FENTRYID"));
    }

    @Test
    public void blankSocialCodesComeFromTheOrg() {
        // Tax org 20 has a blank code, so tax main 50 takes org A01's code 91440300X. Tax org 21
        // already has X2, and tax main 51's own code stays null.
        put("bastax_taxorg", "{'id': 20, 'unifiedsocialcode': ' '}");
        put("bastax_taxorg", "{'id': 21, 'unifiedsocialcode': 'X2'}");
        put("bos_org", "{'id': 10, 'number': 'A01', 'uniformsocialcreditcode': '91440300X'}");
        put("bos_org", "{'id': 11, 'number': 'A02', 'uniformsocialcreditcode': '91440300Y'}");
        put("tctb_tax_main", "{'id': 50, 'number': 'A01', 'taxorg': 20}");
        put("tctb_tax_main", "{'id': 51, 'number': 'A02', 'taxorg': 21}");
        upgrade(TaxinfoUniCodeUpgradeService.class);
        assertEquals("91440300X", HostStore.get().load("tctb_tax_main", 50L).getString("unifiedsocialcode"));
        assertNull(HostStore.get().load("tctb_tax_main", 51L).getString("unifiedsocialcode"));
    }
}
