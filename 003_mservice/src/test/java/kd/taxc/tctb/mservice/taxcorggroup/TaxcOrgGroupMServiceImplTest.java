/*
 * Checks the org group service against two groups stored before each test. G1 (zzs) has org 100
 * declaring '2' and org 101 declaring '3', and is in force from January to June 2024. G2 (qysds)
 * has org 101 declaring '2' and no end date. Every call goes through the dispatch helper, with the
 * arguments given in the service's parameter order.
 */
package kd.taxc.tctb.mservice.taxcorggroup;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.common.util.DateUtils;

/** Another app asks TaxcOrgGroupMService about org groups (汇总方案). */
public class TaxcOrgGroupMServiceImplTest {

    @Before
    public void putGroups() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore.get().put("tctb_org_group_latest", JSON.parseObject("{'id': 40, 'number': 'G1', 'taxtype': 'zzs', 'summaryway': '1',"
                + " 'status': '2', 'effectdate': '2024-01-01', 'invaliddate': '2024-06-30',"
                + " 'orgrow': [{'orgid': 100, 'declaration': '2'}, {'orgid': 101, 'declaration': '3'}]}"));
        HostStore.get().put("tctb_org_group_latest", JSON.parseObject("{'id': 41, 'number': 'G2', 'taxtype': 'qysds',"
                + " 'status': '2', 'effectdate': '2024-01-01', 'orgrow': [{'orgid': 101, 'declaration': '2'}]}"));
    }

    /**
     * The varargs become the method's argument array; a null inside it still counts as an
     * argument, as the missing org of isFzjg shows.
     */
    private static Map<String, Object> call(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxcOrgGroupMService", method, args);
    }

    /**
     * Parses yyyy-MM-dd text, so every period bound below is a date at midnight.
     */
    private static Date day(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    @Test
    public void tellsBranchesInForceOfAGroup() {
        // March 2024 lies inside G1's January to June range, so org 101 counts as a branch there;
        // a null org fails with code taxc.param.002.
        assertEquals(true, call("isFzjg", 101L, "zzs", "1", day("2024-03-01"), day("2024-03-31"), "2").get("data"));
        Map<String, Object> missingOrg = call("isFzjg", null, "zzs", "1", null, null, null);
        assertEquals(Arrays.asList(false, "taxc.param.002"), Arrays.asList(missingOrg.get("success"), missingOrg.get("code")));
    }

    @Test
    public void queriesGroupsWithTheirRows() {
        @SuppressWarnings("unchecked")
        Map<String, Object> ids = (Map<String, Object>) call("queryOrgGroupByOrgIdWithValidDate", 101L, day("2024-07-01"), null, "2").get("data");
        assertEquals(Collections.singletonList(41L), ids.get("id"));
        assertEquals(1, ((List<?>) ids.get("orgrow.id")).size());
        // Without dates both groups of org 101 come back; the declaration filter '3' keeps only
        // G1, whose row for org 101 has that value.
        assertEquals(Arrays.asList(40L, 41L), call("queryOrgGroupByOrgIds", Collections.singletonList(101L)).get("data"));
        assertEquals(41L, call("queryOrgGroupByNumber", "G2").get("data"));
        assertEquals(Collections.singletonList(40L), ((Map<?, ?>) call("queryOrgGroupByTaxTypeWithValidDate", "zzs", null, null, "2").get("data")).get("id"));
        assertEquals(Collections.singletonList(40L), ((Map<?, ?>) call("queryOrgGroupByIdsAndDeclaration", Arrays.asList(40L, 41L), "3").get("data")).get("id"));
    }
}
