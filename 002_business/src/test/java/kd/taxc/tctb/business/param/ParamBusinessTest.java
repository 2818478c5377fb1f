/*
 * Stores two tax parameters and two parameter applications for org 100 and checks how
 * ParamBusiness looks them up.
 */
package kd.taxc.tctb.business.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Other apps read tax parameters and the org's unaudited parameter applications through ParamBusiness. */
public class ParamBusinessTest {

    @Test
    public void findsParamsAndUnauditedApplications() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01'}"));
        store.put("bos_devportal_bizapp", JSON.parseObject("{'id': 11, 'number': 'tcvat'}"));
        store.put("tctb_taxparam", JSON.parseObject("{'id': 1, 'org': 100, 'group': 11, 'paramname': 'jtfs'}"));
        store.put("tctb_taxparam", JSON.parseObject("{'id': 2, 'org': 100, 'group': 11, 'paramname': 'jzfs'}"));
        store.put("tctb_param_apply", JSON.parseObject("{'id': 5, 'org': 100, 'billstatus': 'B'}"));
        store.put("tctb_param_apply", JSON.parseObject("{'id': 6, 'org': 100, 'billstatus': 'C'}"));

        // The group is passed as a string id. Group 11 with jzfs finds parameter 2, while group 12
        // has no parameter and returns null.
        assertEquals(2L, ParamBusiness.queryFid(100L, "11", "jzfs").getLong("id"));
        assertNull(ParamBusiness.queryFid(100L, "12", "jzfs"));
        // Id 9 does not exist, so the first result is parameter 1. Only the requested fields are
        // loaded.
        assertEquals("jtfs", ParamBusiness.queryParamById(Arrays.asList(1L, 9L), "id,paramname")[0].getString("paramname"));
        // An empty id list gives an empty array, not null.
        assertEquals(0, ParamBusiness.queryParamById(Collections.emptyList(), "id").length);
        // Only application 5, in status 'B', counts as unaudited. Application 6, in status 'C', is
        // left out.
        assertEquals(5L, ParamBusiness.queryNotAuditApplyByOrgId(Collections.singletonList(100L), "id")[0].getLong("id"));
        assertEquals(1, ParamBusiness.queryNotAuditApplyByOrgId(Collections.singletonList(100L), "id").length);
    }
}
