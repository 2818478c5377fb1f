/*
 * Sets up two orgs with tax-org, licence group and licence records, then checks that each licence
 * check and each application path refuses or finds no licence. Org 100 has a unified social credit
 * code and a 3.0 licence of group 37 with status B. Org 101 has no code, and its licence 2 has
 * status A. The setup method re-creates these records before each test.
 */
package kd.taxc.tctb.business.taxclicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Licence checks and applications run up to the licence service, which has no licence and refuses. */
public class TaxcLicenseTest {

    /**
     * Runs before each test, so a record put inside one test is not relied on by the other.
     */
    @Before
    public void putOrgsAndLicences() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01', 'name': '总部', 'parent': 0}"));
        store.put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A02', 'name': '分公司', 'parent': 100}"));
        store.put("bastax_taxorg", JSON.parseObject("{'id': 100, 'org': 100, 'unifiedsocialcode': '91440300A',"
                + " 'entryentity': [{'entry_taxationsys': 1, 'entry_unifiedsocialcode': '91440300A'}]}"));
        store.put("bastax_taxorg", JSON.parseObject("{'id': 101, 'org': 101, 'entryentity': [{'entry_taxationsys': 1}]}"));
        store.put("tctb_license_group", JSON.parseObject("{'id': 37, 'number': 'TAXC_OTHER'}"));
        store.put("tctb_license_from", JSON.parseObject("{'id': 1, 'orgid': 100, 'group': 37, 'licensestatus': 'B', 'ver': '3.0',"
                + " 'unifiedsocialcode': '91440300A'}"));
        store.put("tctb_license_from", JSON.parseObject("{'id': 2, 'orgid': 101, 'group': 37, 'licensestatus': 'A', 'ver': '3.0'}"));
    }

    @Test
    public void checksAreRefusedBeforeTheLicenceRecordsAreRead() {
        // Each pair holds a feature code and the exact refusal message expected. Four features
        // have their own message, while tctsa and tcvat get the generic text followed by the code.
        String[][] features = {{"tcdrs", "请购买计税底稿服务特性许可"}, {"tsdcs", "请购买税企直连特性许可"},
            {"qhzdsy", "请购买千户及重点税源特性许可"}, {"tctsa", "没有许可：tctsa"}, {"tam", "请购买报税工作台特性许可"}, {"tcvat", "没有许可：tcvat"}};
        for (String[] feature : features) {
            // The check is made twice per feature, once for the flag and once for the message.
            assertFalse(TaxcLicenseCheckBusiness.checkTxftPerformGroup(feature[0]).getHasLicense());
            assertEquals(feature[1], TaxcLicenseCheckBusiness.checkTxftPerformGroup(feature[0]).getMsg());
        }
        // org 100 holds an authorised 3.0 licence of tctb's group 37, yet the app is refused: data true asks the page to stop
        Map<String, Object> refused = TaxcLicenseCheckBusiness.check(100L, "tctb");
        // success is true and the code is "0" even though the app is refused; the refusal shows in
        // the message and in data.
        assertEquals(Arrays.asList(true, "0", "没有许可：tctb", true), Arrays.asList(refused.get("success"), refused.get("code"),
                refused.get("message"), refused.get("data")));
        // an app outside the groups' map falls in the base settings' group: refused too
        Map<String, Object> tpo = TaxcLicenseCheckBusiness.check(100L, "tpo");
        assertEquals(Arrays.asList("没有许可：tpo", true), Arrays.asList(tpo.get("message"), tpo.get("data")));
        // The batch result maps each org id to true, the same value as the single check's data,
        // for an app outside the map.
        assertEquals("{100=true}", TaxcLicenseCheckBusiness.checkBatch(Collections.singletonList(100L), "tpo").toString());
        // Org 101's A-status licence gives the same refused value as org 100's B-status one.
        assertEquals("{100=true, 101=true}", TaxcLicenseCheckBusiness.checkBatch(Arrays.asList(100L, 101L), "tctb").toString());
        // Even with version 3.0 and group "37" passed directly, the service returns false for org
        // 100.
        assertEquals("{100=false}", TaxcLicenseCheckService.checkBatch(Collections.singletonList(100L), null, "3.0", "37").toString());
        // no licence version: no group, so no licensed orgs
        assertTrue(TaxcLicenseCheckBusiness.getOrgByAppId("tctb", "B").isEmpty());
    }

    @Test
    public void applicationsFindNoLicencesToGive() {
        HostStore.get().put("tctb_license_apply", JSON.parseObject("{'id': 5, 'billno': 'SQ01', 'billstatus': 'A',"
                + " 'entryentity': [{'org': 101, 'group': 37, 'applystatus': 'A', 'licenseid': 2}]}"));
        // Apply 5 asks to authorise org 101 with licence 2.
        DynamicObject[] applies = TaxcLicenseApplyBusiness.queryTaxLicenseApplyByIds(Collections.singletonList(5L));

        // the licences in use are those of the licensed version: none
        assertEquals(0, TaxcLicenseBusiness.getLicenseUsedCount(37L));
        // The message shows 0 licences available, 1 org to authorise and 0 orgs to cancel.
        assertEquals("操作失败，您当前可用的许可数量不足以授权申请单中的组织。\r\n 可用许可数量0个,申请授权的组织1个，申请注销的组织0个。",
                TaxcLicenseApplyBusiness.checkLicenseEnough(applies).get());
        // With the arguments 1 and 1, the group-level check returns an empty Optional, unlike the
        // apply-level check above.
        assertFalse(TaxcLicenseBusiness.checkLicenseEnough(37L, 1, 1).isPresent());
        // org 101 has no social credit code, and licence 2 is already being applied for
        assertEquals(Optional.of("所选择的数据中包含未填写”统一社会信用代码“，请到纳税主体信息中补全信息。"),
                TaxcLicenseApplyBusiness.checkUnifiedsocialcode(new ArrayList<>(Arrays.asList(applies))).get(5L));
        // Licence 2 appears in apply 5's entry, so it is reported as in progress. Licence 1 is in
        // no apply, so it is not.
        assertTrue(TaxcLicenseBusiness.checkOnTheWay(Collections.singletonList(2L)).isPresent());
        assertFalse(TaxcLicenseBusiness.checkOnTheWay(Collections.singletonList(1L)).isPresent());
    }
}
