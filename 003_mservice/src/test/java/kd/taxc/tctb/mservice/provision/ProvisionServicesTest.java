/*
 * Calls the provision services through the dispatch helper against shared fixtures: three
 * provision plans, a share plan, a custom data source with two amount fields, rule 95, and four
 * demo_bill rows. The tests cover plan lookups by tax system, tax type and area, provision bill
 * creation with its split by account org, and rule lookups and amount fetches. The fixtures are
 * re-created before each test.
 */
package kd.taxc.tctb.mservice.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleQueryDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleResultDto;

/** Other apps call TaxprovisionService, ProvistonPlanService, ProvisionPlanMService and ProvisionRuleMService. */
public class ProvisionServicesTest {

    @Before
    public void putPlansAndRules() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("bd_taxationsys", JSON.parseObject("{'id': 1, 'number': 'CHN'}"));
        store.put("bd_taxcategory", JSON.parseObject("{'id': 7, 'number': 'zzs'}"));
        // Plan 30 is a monthly, enabled plan with no tax area that provisions by account org. Plan
        // 31 is quarterly with tax area 9. Plan 32 is yearly and disabled.
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 30, 'taxsystem': 1, 'taxtype': 7, 'cycle': 'month', 'enable': '1',"
                + " 'isdimprovision': true, 'provisiondimension': ',accountorg,'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 31, 'taxsystem': 1, 'taxtype': 7, 'taxarea': 9, 'cycle': 'quarter', 'enable': '1'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 32, 'taxsystem': 1, 'taxtype': 7, 'cycle': 'year', 'enable': '0'}"));
        // Share plan 90 gives plan 30 to org 100.
        store.put("tctb_jtfa_shareplan", JSON.parseObject("{'id': 90, 'ruleentity': [{'rule': 30}], 'orgentity': [{'org': 100}]}"));
        // rule 95: the reversed sum of demo_bill.amount of the org in the period, plus its gross less 13% VAT
        store.put("tctb_custom_datasource", JSON.parseObject("{'id': 96, 'entityname': 'demo_bill', 'datefield': 'bizdate'}"));
        store.put("tctb_datasource_entry", JSON.parseObject("{'id': 97, 'fieldname': 'amount'}"));
        store.put("tctb_datasource_entry", JSON.parseObject("{'id': 98, 'fieldname': 'gross'}"));
        // Shared fields of both rule rows: data source 96 and a signed (not absolute) amount.
        String row = "'table': 96, 'basedatatype': 'tctb_datasource_entry', 'absolute': 'false'";
        // The first row reverses the sum of amount. The second row keeps gross, less 13% VAT.
        store.put("tctb_jtgz_rules", JSON.parseObject("{'id': 95, 'provistonitem': 30, 'reporttype': [3], 'enable': '1', 'entryentity': [{"
                + row + ", 'amountfield': 97, 'datadirection': 'reverse'}, {" + row + ", 'amountfield': 98, 'datadirection': 'positive',"
                + " 'datatype': 'jsflqs', 'vatrate': 0.13}]}"));
        store.put("tctb_jtgz_shareplan", JSON.parseObject("{'id': 98, 'ruleentity': [{'rule': 95}], 'orgentity': [{'org': 100}]}"));
        // Only bills 1 and 2 are org 100 in March 2024. Bill 3 is April and bill 4 is org 101, so
        // both stay out of the fetch.
        store.put("demo_bill", JSON.parseObject("{'id': 1, 'org': 100, 'bizdate': '2024-03-05', 'amount': 100.5, 'gross': 113}"));
        store.put("demo_bill", JSON.parseObject("{'id': 2, 'org': 100, 'bizdate': '2024-03-20', 'amount': 20}"));
        store.put("demo_bill", JSON.parseObject("{'id': 3, 'org': 100, 'bizdate': '2024-04-01', 'amount': 7}"));
        store.put("demo_bill", JSON.parseObject("{'id': 4, 'org': 101, 'bizdate': '2024-03-05', 'amount': 9}"));
    }

    /**
     * Forwards to invokeBizService for the taxc/tctb service named, with the result cast to
     * whatever type the caller expects.
     */
    private static <T> T call(String service, String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("taxc", "tctb", service, method, args);
    }

    @Test
    public void plansAnswerByTaxSystemTypeAndArea() {
        // CHN and zzs match plans 30 to 32. The answer is month, the cycle of plan 30, the only
        // enabled plan with no tax area. No plan has type qysds, so the next call gets null.
        assertEquals("month", call("ProvistonPlanService", "findCycleByTaxSystemAndTaxType", "{\"taxSysNum\": \"CHN\", \"taxTypeNum\": \"zzs\"}"));
        assertNull(call("ProvistonPlanService", "findCycleByTaxSystemAndTaxType", "{\"taxSysNum\": \"CHN\", \"taxTypeNum\": \"qysds\"}"));
        // Only plan 31 has tax area 9.
        assertEquals(31L, ((Map<?, ?>) call("ProvisionPlanMService", "queryOneProvisionPlan", 1L, 7L, 9L)).get("data"));
        // With a null area both enabled plans come back, and plan 32 is left out as disabled.
        assertEquals(Arrays.asList(30L, 31L), ((Map<?, ?>) call("ProvisionPlanMService", "queryProvisionPlan", 1L, 7L, null)).get("data"));
    }

    @Test
    public void createsProvisionBillsSplitByAccountOrg() {
        // plan 30 provisions by account org and is shared to org 100: one bill per account org, same dimensions summed
        HostStore.get().put("bos_coderule", JSON.parseObject("{'id': 5, 'bizobjectid': 'itp_proviston_taxes', 'prefix': 'JT-', 'length': 3}"));
        // The params are written with single quotes, and toJSONString of the parsed value turns
        // them into standard JSON before the call.
        String params = "[{'taxorg': 100, 'taxsystem': 1, 'taxtype': 7, 'provistonitem': 30, 'startdate': '2024-03-01', 'enddate': '2024-03-31',"
                + " 'entitynumber': 'INV-1', 'sourcedrafttype': '发票', 'details': ["
                + "{'accountorg': 100, 'taxitem': 'a', 'bizdimensionid': '1', 'sjjt': 10.5},"
                + "{'accountorg': 101, 'taxitem': 'a', 'bizdimensionid': '1', 'sjjt': 2.25},"
                + "{'accountorg': 101, 'taxitem': 'a', 'bizdimensionid': '1', 'sjjt': 1.25}]}]";
        JSONObject result = JSON.parseObject(call("TaxprovisionService", "createTaxprovision", JSON.toJSONString(JSON.parse(params))));
        assertEquals(2, result.getJSONArray("data").size());
        // Each data entry is keyed by the source entitynumber, INV-1.
        assertEquals("INV-1", result.getJSONArray("data").getJSONObject(0).keySet().iterator().next());
        List<String> bills = HostStore.get().loadAll("itp_proviston_taxes").stream().map(b -> b.getLong("accountorg.id") + ":"
                + b.getBigDecimal("total") + ":" + b.getDynamicObjectCollection("taxesentryentity").size() + ":" + b.getString("billstatus")
                + ":" + b.getString("billno"))
                .sorted().collect(Collectors.toList());
        // Account org 100 gets 10.5. Org 101's two details share taxitem and dimension, so they
        // are summed into one entry: 2.25 + 1.25 = 3.50. Bill numbers follow code rule 5: prefix
        // JT- and a 3-digit counter.
        assertEquals(Arrays.asList("100:10.5:1:A:JT-001", "101:3.50:1:A:JT-002"), bills);

        // An empty string and an empty array fail with different messages.
        assertEquals("参数不能为空", JSON.parseObject(call("TaxprovisionService", "createTaxprovision", "")).getString("message"));
        assertEquals("计提单生成失败", JSON.parseObject(call("TaxprovisionService", "createTaxprovision", "[]")).getString("message"));
    }

    @Test
    public void aDetailWithoutAccountOrgGoesToTheBillsAccountOrg() {
        // The bill itself names account org 100, and the second detail has none.
        String params = "[{'taxorg': 100, 'accountorg': 100, 'taxsystem': 1, 'taxtype': 7, 'provistonitem': 30, 'details': ["
                + "{'accountorg': 101, 'taxitem': 'a', 'sjjt': 2.5}, {'taxitem': 'b', 'sjjt': 1.5}, {'accountorg': 100, 'taxitem': 'c', 'sjjt': 1.0}]}]";
        JSONObject result = JSON.parseObject(call("TaxprovisionService", "createTaxprovision", JSON.toJSONString(JSON.parse(params))));
        assertEquals(true, result.getBoolean("success"));
        List<String> bills = HostStore.get().loadAll("itp_proviston_taxes").stream().map(b -> b.getLong("accountorg.id") + ":"
                + b.getBigDecimal("total")).sorted().collect(Collectors.toList());
        // Org 100 gets the org-less 1.5 plus its own 1.0, which is 2.5. Org 101 keeps its 2.5.
        assertEquals(Arrays.asList("100:2.5", "101:2.5"), bills);
    }

    @Test
    public void findsSharedRulesAndFetchesTheirAmounts() {
        ProvisionRuleQueryDto shared = query(100L);
        // Results come back in request order. Org 100 gets rule 95 through share plan 98, and org
        // 101 has no share plan, so it gets an empty list.
        Map<?, ?> rules = call("ProvisionRuleMService", "getProvisionRules", Arrays.asList(shared, query(101L)));
        @SuppressWarnings("unchecked")
        List<ProvisionRuleResultDto> found = (List<ProvisionRuleResultDto>) rules.get("data");
        assertEquals(Arrays.asList(Collections.singletonList(95L), Collections.emptyList()),
                Arrays.asList(found.get(0).getRuleIds(), found.get(1).getRuleIds()));

        ProvisionRuleFetchDto fetch = JSON.parseObject("{'ruleId': 95, 'orgId': 100, 'startDate': '2024-03-01', 'endDate': '2024-03-31'}", ProvisionRuleFetchDto.class);
        ProvisionRuleFetchDto unknown = JSON.parseObject("{'ruleId': 94, 'orgId': 100}", ProvisionRuleFetchDto.class);
        Map<?, ?> amounts = call("ProvisionRuleMService", "getProvisionRuleAmount", Arrays.asList(fetch, unknown));
        @SuppressWarnings("unchecked")
        List<ProvisionRuleAmountDto> fetched = (List<ProvisionRuleAmountDto>) amounts.get("data");
        // The first row gives -(100.5 + 20) = -120.5. The second gives 113 / 1.13 = 100 from bill
        // 1, and bill 2 has no gross. The total is -120.5 + 100 = -20.50.
        assertEquals(new BigDecimal("-20.50"), fetched.get(0).getFetchAmount());
        // Unknown rule 94 gives a null amount without failing the call.
        assertNull(fetched.get(1).getFetchAmount());

        // rule 93 names an amount field its data source no longer has: the fetch fails instead of answering an empty success
        HostStore.get().put("tctb_jtgz_rules", JSON.parseObject("{'id': 93, 'entryentity': [{'table': 96, 'basedatatype': 'tctb_datasource_entry', 'amountfield': 99}]}"));
        ProvisionRuleFetchDto broken = JSON.parseObject("{'ruleId': 93, 'orgId': 100}", ProvisionRuleFetchDto.class);
        // One broken rule makes the whole call report failure, even with a valid fetch in the same
        // list.
        assertEquals(Boolean.FALSE, ((Map<?, ?>) call("ProvisionRuleMService", "getProvisionRuleAmount", Arrays.asList(fetch, broken))).get("success"));
    }

    /**
     * Builds a query for tax type 7, template type "3" and tax system 1; rule 95's report type is
     * 3.
     */
    private static ProvisionRuleQueryDto query(Long orgId) {
        ProvisionRuleQueryDto dto = new ProvisionRuleQueryDto();
        dto.setOrgId(orgId);
        dto.setTaxtype(7L);
        dto.setTemplateType("3");
        dto.setTaxationsysId(1L);
        return dto;
    }
}
