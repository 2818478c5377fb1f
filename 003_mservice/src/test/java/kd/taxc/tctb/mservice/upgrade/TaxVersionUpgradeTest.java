/*
 * Exercises five upgrade services against a fresh host, each test seeding it, running one upgrade
 * and reading the result back. Each test seeds store entities with put or table rows with sql,
 * then calls upgrade, which returns what the runner printed. The test then reads tables back with
 * column, which turns the first column of each row into text. Assertions check both the printed
 * log line and the rows the service wrote, so a service that logs success but writes nothing still
 * fails.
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

/** The upgrades of the tax type cards, their versions and the declaration info. */
public class TaxVersionUpgradeTest {

    /**
     * Runs before every test, so each one starts from an empty store and database and no seeded
     * rows carry over.
     */
    @Before
    public void start() {
        UpgradeHost.start();
    }

    @Test
    public void enabledCardsGetAnInitialVersionOnce() {
        // The card for org 10 must resolve to an existing bos_org entity, so the org is seeded
        // first.
        put("bos_org", "{'id': 10, 'number': 'A01'}");
        // Of the three tax-type rows, the last assertion expects only zzs in the normal version
        // table: qysds is disabled ('0') and yhs, though enabled, gets no row there.
        put("tctb_tax_main", "{'id': 50, 'orgid': 10, 'categoryentryentity': [{'taxtype': 'zzs', 'enable': '1'},"
                + " {'taxtype': 'qysds', 'enable': '0'}, {'taxtype': 'yhs', 'enable': '1'}]}");
        String out = upgrade(TaxInfoUpgradeService.class);
        assertTrue(out, out.contains("success=true log=TAXTYPE CARD DATA Upgrade SUCCESS!"));
        // A second run must not add another version; the single-element list below proves the
        // upgrade can be repeated.
        upgrade(TaxInfoUpgradeService.class);
        // Each row reads org:taxtype:version, so "10:zzs:1" is org 10's first zzs version.
        assertEquals(Collections.singletonList("10:zzs:1"), column("SELECT FORG || ':' || FTAXTYPE || ':' || FVER FROM t_tctb_tax_ver_normal"));
    }

    @Test
    public void vatTaxpayerInfoMergesIntoDeclarationInfo() {
        // Org 10's taxpayer record (FID 1) has no declaration row yet, while FID 2 already exists
        // there with type 'kept'.
        sql("INSERT INTO t_tcvat_nsrxx (FID, FORG, FTYPE) VALUES (1, 10, 'zzsybnsr'), (2, 11, 'zzsxgmnsr')",
                "INSERT INTO t_tctb_declare_main (FID, FORG, FTYPE) VALUES (2, 11, 'kept')");
        upgrade(NsrxxUpgradeService.class);
        // FID 1 is copied over, and FID 2 keeps 'kept' instead of taking 'zzsxgmnsr', so an
        // existing declaration row is not overwritten.
        assertEquals(Arrays.asList("1:10:zzsybnsr", "2:11:kept"), column("SELECT FID || ':' || FORG || ':' || FTYPE FROM t_tctb_declare_main ORDER BY FID"));
    }

    @Test
    public void otherChargesAndEnvironmentTaxGetTheirFirstVersion() {
        // Main 50 is org 10 and 51 is org 11. Main 50's category rows give qtsf disabled and hjbhs
        // enabled, and the change record links modifier 5 to main 50 by the string '50'. Org 11
        // already has qtsf version 3.
        sql("INSERT INTO t_tctb_tax_main (FID, FORGID) VALUES (50, 10), (51, 11)",
                "INSERT INTO t_tctb_categoryinfo (FID, FENTRYID, FTAXTYPE, FENABLE) VALUES (50, 1, 'qtsf', '0'), (50, 2, 'hjbhs', '1')",
                "INSERT INTO t_tctb_qtsf_entry (FID, FENTRYID, FSEQ, FCOLLECTRATE, FTAXPERIOD, FAMOUNTRATE) VALUES (50, 11, 1, 7, 'month', 0.03), (51, 12, 1, 8, 'month', 0.02)",
                "INSERT INTO t_tctb_hjbhs_entry (FID, FENTRYID, FSEQ, FNUMBER, FACSB) VALUES (50, 21, 1, 'P01', '1')",
                "INSERT INTO t_tctb_tax_change_record (FID, FTYPE, FMODIFIER, FMAINTABLEID) VALUES (1, 'qtsf', 5, '50')",
                "INSERT INTO t_tctb_tax_ver_qtsf (FID, FORG, FVER) VALUES (99, 11, 3)");
        String out = upgrade(TaxCategoryUpgradeService.class);
        // A success check on the printed log; it does not show how many orgs were upgraded.
        assertTrue(out, out.contains("log=handler data success"));
        // org 11 has a version already: left alone
        assertEquals(Arrays.asList("10:1:0:5", "11:3::"), column("SELECT CONCAT(FORG, ':', FVER, ':', FENABLE, ':', FMODIFIER) FROM t_tctb_tax_ver_qtsf ORDER BY FORG"));
        // Only org 10's entry (rate 7) is copied. Org 11's entry with rate 8 is skipped along with
        // its existing version.
        assertEquals(Collections.singletonList("1:7:month"), column("SELECT FSEQ || ':' || FCOLLECTRATE || ':' || FTAXPERIOD FROM t_tctb_tax_ver_qtsf_e"));
        // FACSB 1 comes from the hjbhs entry, while FCSHYGC was never seeded and is expected as 0,
        // set by the upgrade.
        assertEquals(Collections.singletonList("10:hjbhs:1:1:0"), column("SELECT FORG || ':' || FTAXTYPE || ':' || FENABLE || ':' || FACSB || ':' || FCSHYGC FROM t_tctb_tax_ver_hjbhs"));
        assertEquals(Collections.singletonList("P01"), column("SELECT FNUMBER FROM t_tctb_tax_ver_hjbhs_e"));
    }

    @Test
    public void vatVersionsGetTheFarmDeductItem() {
        // zzs versions 1 to 3 and one qysds version; only zzs version 3 already has an entry
        // titled farmdeducttype.
        sql("INSERT INTO t_tctb_tax_ver_normal (FID, FTAXTYPE, FVER) VALUES (1, 'zzs', 1), (2, 'zzs', 2), (3, 'zzs', 3), (4, 'qysds', 1)",
                "INSERT INTO t_tctb_tax_ver_normal_e (FID, FENTRYID, FMODIFYCONTEXTTITLEYSJBS) VALUES (3, 31, 'farmdeducttype')");
        String out = upgrade(FarmDeductUpgradeMServiceImpl.class);
        // The count 2 matches zzs versions 1 and 2, the two lacking the farm-deduct entry; version
        // 3 is skipped and qysds gets nothing.
        assertTrue(out, out.contains("log=升级成功：2"));
        // The two new entries differ: version 1 gets blank before values, version 2 gets 'none'
        // and 不适用. Version 3's pre-seeded entry stays empty.
        assertEquals(Arrays.asList("1:[ ]:none:[ ]", "2:[none]:none:[不适用]", "3:[]::[]"), column("SELECT CONCAT(FID, ':[', FMODIFYCONTEXBEFORECODE, ']:',"
                + " FMODIFYCONTEXAFTERCODE, ':[', FMODIFYCONTEXBEFORE, ']') FROM t_tctb_tax_ver_normal_e ORDER BY FID"));
    }

    @Test
    public void stampDutyItemsOf2022ReplaceTheOldOnes() {
        // Before any tax rate data exists, the upgrade must report failure; the same service is
        // run again below once data is seeded.
        String failed = upgrade(YhsEntityUpgradeService.class);
        assertTrue(failed, failed.contains("success=false log=taxc-YhsEntityUpgradePlugin upgrade fail"));
        // Rate 1 ended 2022-06-30 and holds the old items; rate 2 is open-ended and holds the new
        // ones. New entry 201 has the same name as old item 101.
        sql("INSERT INTO t_tpo_tcsd_taxrate (FID, FENDDATE) VALUES (1, '2022-06-30'), (2, NULL)",
                "INSERT INTO t_tpo_tcsd_taxrateentry (FID, FENTRYID, FISLEAF) VALUES (2, 201, '1')",
                "INSERT INTO t_tpo_tcsd_taxrateentry_l (FENTRYID, FLOCALEID, FNAME) VALUES (201, 'zh_CN', '借款合同')");
        // Fourteen old item names, inserted below as entries 101 to 114 in this order: 102 is
        // 技术合同, 104 is 仓储保管合同, 111 is 建筑安装工程承包合同.
        String[] oldItems = {"借款合同", "技术合同", "财产保险合同", "仓储保管合同", "产权转移书据", "营业账簿（其他账簿）", "权利、许可证照",
            "购销合同", "加工承揽合同", "建设工程勘察设计合同", "建筑安装工程承包合同", "货物运输合同", "财产租赁合同", "营业账簿（记载资金的账簿）"};
        for (int i = 0; i < oldItems.length; i++) {
            // Entry id 101 + i ties each name to a fixed id, e.g. i = 3 gives 104, the storage
            // contract used by org 10.
            sql("INSERT INTO t_tpo_tcsd_taxrateentry (FID, FENTRYID, FISLEAF) VALUES (1, " + (101 + i) + ", '1')",
                    "INSERT INTO t_tpo_tcsd_taxrateentry_l (FENTRYID, FLOCALEID, FNAME) VALUES (" + (101 + i) + ", 'zh_CN', '" + oldItems[i] + "')");
        }
        // Entry 202 (建设工程合同) is the new item that replaces org 11's 111. Both orgs start from yhs
        // version 1.
        sql("INSERT INTO t_tpo_tcsd_taxrateentry (FID, FENTRYID, FISLEAF) VALUES (2, 202, '1')",
                "INSERT INTO t_tpo_tcsd_taxrateentry_l (FENTRYID, FLOCALEID, FNAME) VALUES (202, 'zh_CN', '建设工程合同')",
                "INSERT INTO t_tctb_tax_main (FID, FORGID) VALUES (50, 10), (51, 11)",
                "INSERT INTO t_tctb_tax_ver_yhs (FID, FORG, FVER) VALUES (60, 10, 1), (61, 11, 1)",
                // a loan contract still in force, a technology contract that expired before the change and an open-ended storage contract;
                // org 11: a construction contract that expires and is replaced by a new item
                "INSERT INTO t_tctb_yhs_entry (FID, FENTRYID, FSEQ, FPERIOD, FTAXRATEID, FEFFECTIVEDATE, FEXPIRYDATE, FISVERIFY) VALUES"
                        + " (50, 1, 1, 'season', 101, '2021-01-01', '2099-12-31', '0'), (50, 2, 2, 'season', 102, '2020-01-01', '2021-12-31', '0'),"
                        + " (50, 4, 3, 'season', 104, '2021-01-01', NULL, '0'),"
                        + " (51, 3, 1, 'season', 111, '2021-01-01', '2099-12-31', '0')");
        String out = upgrade(YhsEntityUpgradeService.class);
        assertTrue(out, out.contains("success=true log=taxc-YhsEntityUpgradePlugin succ"));
        // Ordered by entry id: 101 became 201 in place because the new set has an item of the same
        // name. 102, 111 and 104 keep their ids, and a fifth row with 202 is added after the
        // seeded ones.
        assertEquals(Arrays.asList("201", "102", "111", "104", "202"), column("SELECT FTAXRATEID FROM t_tctb_yhs_entry ORDER BY FENTRYID"));
        // The open-ended storage contract (entry 4) is closed at the old set's end date,
        // 2022-06-30.
        assertEquals(Collections.singletonList("2022-06-30"), column("SELECT CAST(FEXPIRYDATE AS DATE) FROM t_tctb_yhs_entry WHERE FENTRYID = 4"));
        // Each org gets exactly one new version, 2, next to its existing version 1.
        assertEquals(Arrays.asList("10:1", "10:2", "11:1", "11:2"), column("SELECT FORG || ':' || FVER FROM t_tctb_tax_ver_yhs ORDER BY FORG, FVER"));
        // Version 2 copies the org's current entries, including the expired 102, plus the new 201
        // for org 10 and 202 for org 11.
        assertEquals(Arrays.asList("10:102", "10:104", "10:201", "11:111", "11:202"), column("SELECT v.FORG || ':' || e.FTAXRATEID FROM t_tctb_tax_ver_yhs_e e,"
                + " t_tctb_tax_ver_yhs v WHERE e.FID = v.FID AND v.FVER = 2 ORDER BY v.FORG, e.FTAXRATEID"));
    }
}
