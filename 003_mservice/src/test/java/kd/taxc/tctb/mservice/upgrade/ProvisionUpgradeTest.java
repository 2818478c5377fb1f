/*
 * Checks three upgrades. The first fills in the source draft name of provision taxes. The second
 * turns old tax type lists into data source fetch rules. The third adds a caption to the fields of
 * child data sources. Rows go in by SQL or through the store, and results are read back as column
 * text or loaded records.
 */
package kd.taxc.tctb.mservice.upgrade;

import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.column;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.put;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.sql;
import static kd.taxc.tctb.mservice.upgrade.UpgradeHost.upgrade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostStore;

/** The upgrades of the tax provisions and of the custom data sources. */
public class ProvisionUpgradeTest {

    @Before
    public void start() {
        UpgradeHost.start();
    }

    @Test
    public void provisionTaxesGetTheirDraftEntityName() {
        // Only row 1 changes: its source draft type is blank and its entity type has a zh_CN name.
        // Row 2's entity has no name and stays null, and row 3 already has a value.
        sql("INSERT INTO t_meta_mainentityinfo_l (FID, FLOCALEID, FNAME) VALUES ('tpo_declare_a', 'zh_CN', '印花税申报')",
                "INSERT INTO t_itp_proviston_taxes (FID, FENTITYTYPE, FSOURCEDRAFTTYPE) VALUES"
                        + " (1, 'tpo_declare_a', ' '), (2, 'tpo_declare_b', NULL), (3, 'tpo_declare_a', '已有')");
        String out = upgrade(TaxProvisionUpgradeServiceImpl.class);
        assertTrue(out, out.contains("success=true log=升级成功：1"));
        assertEquals(Arrays.asList("印花税申报", "null", "已有"), column("SELECT FSOURCEDRAFTTYPE FROM t_itp_proviston_taxes ORDER BY FID"));
    }

    @Test
    public void oldTaxTypesBecomeFetchRules() {
        // Config 1 lists VAT_INCOME and CIT_YJ between commas; these match rules 100 and 101, so
        // config 1 gets two rule rows. Config 2 is blank; it counts as history but is not
        // upgraded.
        sql("INSERT INTO t_tctb_datasource_pekrule (FID, FNUMBER) VALUES (100, 'RULE-VAT-INCOME-0001'), (101, 'RULE-CIT-YJ-YHXM')",
                "INSERT INTO t_tctb_datasource_configs (FID, FTAXTYPE) VALUES (1, ',VAT_INCOME,CIT_YJ,'), (2, '  ')");
        String out = upgrade(DataSourcePeekRuleUpgradeService.class);
        assertTrue(out, out.contains("共2条历史数据，升级1条"));
        assertEquals(Arrays.asList("1:100", "1:101"), column("SELECT CONCAT(FID, ':', FBASEDATAID) FROM t_tctb_datasource_pkrules ORDER BY FBASEDATAID"));
        // Both configs' old tax type column ends as two spaces, so the upgraded config is cleared
        // to the same blank value as the other.
        assertEquals(Arrays.asList("[  ]", "[  ]"), column("SELECT CONCAT('[', FTAXTYPE, ']') FROM t_tctb_datasource_configs ORDER BY FID"));
    }

    @Test
    public void childSourceFieldsGetTheSubPropertyCaption() {
        // Record 1 is a child source for sub property buyer. Its buyer field captions get the
        // prefix 购方, except one that already has it, and the seller field is untouched. Record 2
        // is not a child, so its caption stays.
        put("tctb_custom_datasource", "{'id': 1, 'entityname': 'tctb_upgrade_test_bill', 'subname': 'buyer', 'ischild': '1', 'entryentity': ["
                + "{'fieldsubname': 'buyer', 'bizsubname': '名称'}, {'fieldsubname': 'buyer', 'bizsubname': '购方.税号'},"
                + " {'fieldsubname': 'seller', 'bizsubname': '名称'}]}");
        put("tctb_custom_datasource", "{'id': 2, 'entityname': 'tctb_upgrade_test_bill', 'subname': 'buyer', 'ischild': '0', 'entryentity': ["
                + "{'fieldsubname': 'buyer', 'bizsubname': '名称'}]}");
        upgrade(DataSourceEntryBizsubNameUpgradeService.class);
        assertEquals(Arrays.asList("购方.名称", "购方.税号", "名称"), names(1L));
        assertEquals(Arrays.asList("名称"), names(2L));
    }

    /**
     * Reads the captions of a record's entry rows in their stored order.
     */
    private static List<String> names(long id) {
        DynamicObjectCollection rows = HostStore.get().load("tctb_custom_datasource", id).getDynamicObjectCollection("entryentity");
        return rows.stream().map(r -> r.getString("bizsubname")).collect(Collectors.toList());
    }
}
