/*
 * Puts four tax years that differ in group, scope, enable flag and org rows, then checks that each
 * TaxYearBusiness query filters on the right fields. Y1 is scope 1 and enabled for org 100. Y2 is
 * scope 2 and disabled for orgs 100 and 101. Y3 is scope 2 and disabled for org 101, and Y4 is
 * scope 2 and enabled for org 101.
 */
package kd.taxc.tctb.business.taxyear;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostStore;

/** Other apps query tax years through TaxYearBusiness. */
public class TaxYearBusinessTest {

    @Before
    public void putTaxYears() {
        HostStore store = HostStore.get();
        // The store is shared between tests, so it is cleared here so that only these tax years
        // and orgs are queried.
        store.clear();
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01'}"));
        store.put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A02'}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 10, 'number': 'Y1', 'group': 1, 'applicationscope': '1',"
                + " 'enable': '1', 'orgentryentity': [{'org': 100}]}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 11, 'number': 'Y2', 'group': 1, 'applicationscope': '2',"
                + " 'enable': '0', 'orgentryentity': [{'org': 100}, {'org': 101}]}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 12, 'number': 'Y3', 'group': 2, 'applicationscope': '2',"
                + " 'enable': '0', 'orgentryentity': [{'org': 101}]}"));
        store.put("tctb_taxyear", JSON.parseObject("{'id': 13, 'number': 'Y4', 'group': 2, 'applicationscope': '2',"
                + " 'enable': '1', 'orgentryentity': [{'org': 101}]}"));
    }

    @Test
    public void queriesByIdsScopeAndEnable() {
        // Of ids 10 and 11 only Y1 has enable '1', so one record comes back.
        DynamicObjectCollection enabled = TaxYearBusiness.QueryTaxYearByIdsAndEnable(Arrays.asList(10L, 11L), "1");
        assertEquals(1, enabled.size());
        assertEquals(10L, enabled.get(0).getLong("id"));
        // The group field reads back as the referenced id, 1.
        assertEquals(1L, enabled.get(0).getLong("group"));

        // scope 2, one of the ids and enabled: not Y1 (scope 1) nor Y2 (disabled)
        DynamicObjectCollection rows = TaxYearBusiness.QueryTaxYearByIdsAndapplicationScope("2", Arrays.asList(10L, 11L, 13L));
        // Only Y4 passes all three conditions, through its single org row 101. The rows are
        // collected into a set, so their order is not checked.
        assertEquals(Collections.singleton("Y4:101"),
                rows.stream().map(r -> r.getString("number") + ":" + r.getLong("org")).collect(Collectors.toSet()));

        DynamicObjectCollection disabled = TaxYearBusiness.QueryTaxYearByApplicationScopeAndEnable("2", "0");
        // Y2 appears once although it has two org rows, so this query returns one row per tax
        // year, in id order.
        assertEquals(Arrays.asList("Y2", "Y3"), disabled.stream().map(r -> r.getString("number")).collect(Collectors.toList()));
        // Y3's group, 2, is read from the second row.
        assertEquals(2L, ((DynamicObject) disabled.get(1)).getLong("group"));
    }
}
