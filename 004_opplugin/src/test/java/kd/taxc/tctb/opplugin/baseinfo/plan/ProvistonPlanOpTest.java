/*
 * Saves provision plans and items, checking that their tax system, tax area and tax category are
 * enabled and that a tax type has only one enabled plan.
 */
package kd.taxc.tctb.opplugin.baseinfo.plan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.taxc.tctb.opplugin.OpTestSupport;

/** Save of provision plans (itp_proviston_plan) and items (itp_proviston_item). */
public class ProvistonPlanOpTest extends OpTestSupport {

    @Test
    public void saveChecksSystemAreaCategoryAndUniqueness() throws Exception {
        // System 1 is enabled and tied to country 9; system 2 below is disabled.
        put("bd_taxationsys", "{'id': 1, 'name': '中国税制', 'enable': '1', 'activedate': '2000-01-01', 'countryid': 9}");
        put("bd_taxationsys", "{'id': 2, 'name': '旧税制', 'enable': '0', 'activedate': '2000-01-01'}");
        // Area 50 in country 9 belongs to group 60; group 61 has no area.
        put("bastax_taxarea", "{'id': 50, 'country': 9, 'group': 60}");
        put("bastax_taxareagroup", "{'id': 60, 'name': '全国'}");
        put("bastax_taxareagroup", "{'id': 61, 'name': '海外'}");
        // Category 7 is enabled and 8 is disabled, both under system 1.
        put("bd_taxcategory", "{'id': 7, 'name': '增值税', 'taxationsysid': 1, 'enable': '1'}");
        put("bd_taxcategory", "{'id': 8, 'name': '消费税', 'taxationsysid': 1, 'enable': '0'}");
        // The shared tail closes the JSON, so each put only adds id and number in front.
        String plan = "'taxsystem': 1, 'taxtype': 7, 'taxarea': 60, 'cycle': '1', 'enable': '1', 'isdimprovision': false,"
                + " 'provisiondimension': '', 'booktype': ''}";
        put("itp_proviston_plan", "{'id': 20, 'number': 'P1', " + plan);
        assertEquals("success: true, ids: [20]\n", run("op itp_proviston_plan save 20"));
        put("itp_proviston_plan", "{'id': 21, 'number': 'P2', " + plan);
        // Plan 21 repeats plan 20's system, type and area after 20 was saved.
        assertEquals("success: false, ids: []\nerror: 该税种已存在可用的计提方案\n", run("op itp_proviston_plan save 21"));
        put("itp_proviston_plan", "{'id': 22, 'number': 'P3', 'taxsystem': 2, 'taxtype': 7, 'taxarea': 60}");
        // System 2 is disabled, so it is named in the error.
        assertEquals("success: false, ids: []\nerror: 不存在可用的税收制度:旧税制\n", run("op itp_proviston_plan save 22"));
        put("itp_proviston_plan", "{'id': 23, 'number': 'P4', 'taxsystem': 1, 'taxtype': 7, 'taxarea': 61}");
        // Group 61 has no area in the system's country.
        assertEquals("success: false, ids: []\nerror: 不存在可用的税收辖区:海外\n", run("op itp_proviston_plan save 23"));

        put("itp_proviston_item", "{'id': 30, 'number': 'I1', 'taxsystem': 1, 'taxtype': 7}");
        put("itp_proviston_item", "{'id': 31, 'number': 'I2', 'taxsystem': 1, 'taxtype': 8}");
        assertEquals("success: true, ids: [30]\n", run("op itp_proviston_item save 30"));
        // Category 8 is disabled under system 1.
        assertEquals("success: false, ids: []\nerror: 税收制度中国税制下不存在可用的税种消费税\n", run("op itp_proviston_item save 31"));
    }
}
