/*
 * Calls getTaxcParamApplyByOrgIds through the dispatch helper with two applies in the store, one
 * each for orgs 100 and 101. It checks the ids returned for one org, and for an empty org list,
 * which returns every apply.
 */
package kd.taxc.tctb.mservice.param;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Another app calls TaxcParamApplyService. */
public class TaxcParamApplyServiceImplTest {

    @Test
    public void findsParameterAppliesOfOrgs() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore.get().put("tctb_param_apply", JSON.parseObject("{'id': 20, 'number': 'PA1', 'org': 100}"));
        HostStore.get().put("tctb_param_apply", JSON.parseObject("{'id': 21, 'number': 'PA2', 'org': 101}"));

        Map<String, Object> result = DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxcParamApplyService",
                "getTaxcParamApplyByOrgIds", Collections.singletonList(101L));
        assertEquals(Boolean.TRUE, result.get("success"));
        // data holds apply ids, not records; org 101 owns only apply 21.
        assertEquals(Collections.singletonList(21L), result.get("data"));
        // no orgs: every apply
        result = DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxcParamApplyService",
                "getTaxcParamApplyByOrgIds", Collections.emptyList());
        // The empty list adds no org filter, so both ids come back in id order.
        assertEquals(Arrays.asList(20L, 21L), result.get("data"));
    }
}
