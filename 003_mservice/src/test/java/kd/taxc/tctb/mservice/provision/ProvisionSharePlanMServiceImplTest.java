/*
 * Puts four provision plans and three share plans, then asks ProvisionSharePlanMService which
 * share plans hold given orgs, with or without a tax type and tax system. Plan 30 is type 7 and
 * enabled, plan 31 has no type, plan 32 is type 8, and plan 33 is type 7 but disabled. Share plans
 * 90 and 91 hold org 100, and 92 holds only org 102.
 */
package kd.taxc.tctb.mservice.provision;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Another app asks ProvisionSharePlanMService for the share plans (分摊方案) of orgs. */
public class ProvisionSharePlanMServiceImplTest {

    /**
     * Returns the service's result map, whose data entry the assertions read.
     */
    private static Map<String, Object> call(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("taxc", "tctb", "ProvisionSharePlanMService", method, args);
    }

    @Test
    public void findsSharePlansOfOrgsByTaxType() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 30, 'taxsystem': 1, 'taxtype': 7, 'enable': '1'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 31, 'taxsystem': 1, 'enable': '1'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 32, 'taxsystem': 1, 'taxtype': 8, 'enable': '1'}"));
        store.put("itp_proviston_plan", JSON.parseObject("{'id': 33, 'taxsystem': 1, 'taxtype': 7, 'enable': '0'}"));
        store.put("tctb_jtfa_shareplan", JSON.parseObject("{'id': 90, 'ruleentity': [{'rule': 30}, {'rule': 32}], 'orgentity': [{'org': 100}, {'org': 101}]}"));
        store.put("tctb_jtfa_shareplan", JSON.parseObject("{'id': 91, 'ruleentity': [{'rule': 31}, {'rule': 33}], 'orgentity': [{'org': 100}]}"));
        store.put("tctb_jtfa_shareplan", JSON.parseObject("{'id': 92, 'ruleentity': [{'rule': 30}], 'orgentity': [{'org': 102}]}"));

        // Without a tax type, every share plan holding org 100 comes back; 92 holds only org 102.
        assertEquals(Arrays.asList(90L, 91L), call("queryProvisionSharePlanByOrgIds", Collections.singletonList(100L)).get("data"));
        // plans of the tax type or of none, enabled, of the tax system: the rows that hold them
        @SuppressWarnings("unchecked")
        Map<String, Object> ids = (Map<String, Object>) call("queryProvisionSharePlanByOrgIdsAndCategoryId", Collections.singletonList(100L), 7L, 1L).get("data");
        // Plans 90 and 91 each hold one matching rule: 30 is type 7, and 31 has no type. Plan 32
        // is another type and 33 is disabled.
        assertEquals(Arrays.asList(90L, 91L), ids.get("id"));
        // ruleentity in the result holds row ids given by the store, so each row id is mapped back
        // to its rule id through the stored plans.
        Map<Long, Long> ruleOfRow = new HashMap<>();
        store.loadAll("tctb_jtfa_shareplan").forEach(p -> p.getDynamicObjectCollection("ruleentity")
                .forEach(r -> ruleOfRow.put(r.getLong("id"), r.getLong("rule.id"))));
        assertEquals(Arrays.asList(30L, 31L), ((List<?>) ids.get("ruleentity")).stream().map(ruleOfRow::get).collect(Collectors.toList()));
        // No plan belongs to tax system 2, so the id list is empty.
        assertEquals(Collections.emptyList(), ((Map<?, ?>) call("queryProvisionSharePlanByOrgIdsAndCategoryId", Collections.singletonList(100L), 7L, 2L).get("data")).get("id"));
    }
}
