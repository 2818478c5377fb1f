/*
 * Saves, imports and audits org map relations, checking how business objects and tax categories
 * are resolved and that duplicates are refused. Setup gives tax orgs 100 and 101 (org 102 has
 * none) and category 7 numbered 001. It also adds relation 200, which maps customer C01 to org 100
 * for 2024 and category 7. Tests check the ids the save fills in and the duplicate-mapping error
 * across orgs.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;
import kd.taxc.tctb.opplugin.OpTestSupport;

/** Save, import and change bill audit of org map relations (tctb_orgmaprelation) through OrgMapRelationSaveValidator. */
public class OrgMapRelationOpTest extends OpTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void putOrgsAndMapping() {
        put("bos_org", "{'id': 100, 'number': 'A01', 'name': '总部'}");
        put("bos_org", "{'id': 101, 'number': 'A02', 'name': '分部'}");
        // Org 102 has no bastax_taxorg, so A03 is refused as a tax org.
        put("bos_org", "{'id': 102, 'number': 'A03', 'name': '门店'}");
        put("bastax_taxorg", "{'id': 100, 'org': 100, 'status': '1'}");
        put("bastax_taxorg", "{'id': 101, 'org': 101, 'status': '1'}");
        // Number 001 is what the import maps to id 7.
        put("bd_taxcategory", "{'id': 7, 'number': '001', 'name': '增值税', 'enable': '1'}");
        put("tctb_orgmapentity", "{'id': 1, 'number': 'M1', 'mapobject': 'bd_customer'}");
        put("bd_customer", "{'id': 500, 'number': 'C01', 'name': '客户一'}");
        put("bd_customer", "{'id': 501, 'number': 'C02', 'name': '客户二'}");
        put("tctb_orgmaprelation", "{'id': 200, 'number': 'R1', 'useorg': 100, 'group': 1, 'entryentity': [{'businessnumber': 'C01',"
                + " 'startdate': '2024-01-01', 'enddate': '2024-12-31', 'taxcategory': '7'}]}");
    }

    @Test
    public void saveChecksOrgObjectsAndDuplicates() throws Exception {
        assertEquals("success: true, ids: [200]\n", run("op tctb_orgmaprelation save 200"));
        // The save fills businessid and businessname from the number C01.
        DynamicObject row = HostStore.get().load("tctb_orgmaprelation", 200L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(500L, row.getLong("businessid"));
        assertEquals("客户一", row.getString("businessname"));
        // Same customer C01 for org 101, with a period overlapping 200's 2024 and categories '7,8'
        // sharing 7.
        put("tctb_orgmaprelation", "{'id': 201, 'number': 'R2', 'useorg': 101, 'group': 1, 'entryentity': [{'businessnumber': 'C01',"
                + " 'startdate': '2024-06-01', 'enddate': '2025-06-30', 'taxcategory': '7,8'}]}");
        // The message names both orgs, 分部 and 总部.
        assertEquals("success: false, ids: []\nerror: 业务对象：客户一在同一个有效期内且适用相同税种时，不能对应多个税务组织：分部,总部\n",
                run("op tctb_orgmaprelation save 201"));
        // C09 matches no customer.
        put("tctb_orgmaprelation", "{'id': 202, 'number': 'R3', 'useorg': 101, 'group': 1, 'entryentity': [{'businessnumber': 'C09'}]}");
        assertEquals("success: false, ids: []\nerror: 查不到业务对象编码：C09\n", run("op tctb_orgmaprelation save 202"));
        put("tctb_orgmaprelation", "{'id': 203, 'number': 'R4', 'useorg': 102, 'group': 1, 'entryentity': [{'businessnumber': 'C02'}]}");
        assertEquals("success: false, ids: []\nerror: A03：该税务组织不存在或者未启用。\n", run("op tctb_orgmaprelation save 203"));
    }

    @Test
    public void importMapsTaxCategoryNumbers() throws Exception {
        // R5 uses category number 001 for C02; R6 lists 001 and the unknown 999.
        Files.write(new File(folder.getRoot(), "relations.json").toPath(), ("[{\"number\": \"R5\", \"useorg\": {\"number\": \"A02\"},"
                + " \"group\": {\"number\": \"M1\"}, \"entryentity\": [{\"businessnumber\": \"C02\", \"startdate\": \"2024-01-01\", \"taxcategory\": \"001\"}]},"
                + " {\"number\": \"R6\", \"useorg\": {\"number\": \"A02\"}, \"group\": {\"number\": \"M1\"},"
                + " \"entryentity\": [{\"businessnumber\": \"C01\", \"taxcategory\": \"001,999\"}]}]").getBytes(StandardCharsets.UTF_8));
        String printed = run(folder.getRoot(), "import tctb_orgmaprelation relations.json");
        assertTrue(printed, printed.startsWith("row 2 failed: 该税种不存在或未启用：999\nsaved: [{id="));
        List<DynamicObject> relations = HostStore.get().loadAll("tctb_orgmaprelation");
        // Two relations: 200 from setup plus R5.
        assertEquals(2, relations.size());
        DynamicObject row = relations.get(1).getDynamicObjectCollection("entryentity").get(0);
        // The category is stored as the id "7", not the imported number 001.
        assertEquals("7", row.getString("taxcategory"));
        assertEquals(501L, row.getLong("businessid"));
        // useorg A02 is resolved to org 101.
        assertEquals(101L, relations.get(1).getLong("useorg.id"));
    }

    @Test
    public void changeBillAuditExcludesItsSource() throws Exception {
        // Same customer and org as its source 200, which the duplicate check leaves out, so the
        // audit passes.
        put("tctb_xorgmaprelation", "{'id': 300, 'billstatus': 'B', 'sourcebillid': 200, 'useorg': 100, 'group': 1,"
                + " 'entryentity': [{'businessnumber': 'C01', 'startdate': '2024-01-01', 'taxcategory': '7'}]}");
        assertEquals("success: true, ids: [300]\n", run("op tctb_xorgmaprelation audit 300"));
        assertEquals("C", HostStore.get().load("tctb_xorgmaprelation", 300L).getString("billstatus"));
        // Source 999 is not 200, so relation 200 counts as a clash for C01.
        put("tctb_xorgmaprelation", "{'id': 301, 'billstatus': 'B', 'sourcebillid': 999, 'useorg': 101, 'group': 1,"
                + " 'entryentity': [{'businessnumber': 'C01', 'startdate': '2024-01-01', 'taxcategory': '7'}]}");
        assertTrue(run("op tctb_xorgmaprelation audit 301").contains("error: 业务对象：客户一在同一个有效期内"));
    }
}
