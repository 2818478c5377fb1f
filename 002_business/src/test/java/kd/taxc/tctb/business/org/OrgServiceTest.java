/*
 * Stores two orgs with tax main records and checks what OrgService reads from them. It also runs
 * TaxcOrgSaveBusiness.handle on saved tax orgs, which fills licence records' credit codes.
 */
package kd.taxc.tctb.business.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Other apps read a taxpayer's tax main info and sync its licence records through OrgService and TaxcOrgSaveBusiness. */
public class OrgServiceTest {

    private final HostStore store = HostStore.get();

    @Before
    public void putTaxMains() {
        HostRunner.start(1L, 100L, "tctb");
        store.put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01'}"));
        store.put("bos_org", JSON.parseObject("{'id': 101, 'number': 'A02'}"));
        // Tax main 1 carries tags 7 and 8 and three persons, two of them 法人. Tax main 2 has tag 8
        // and no persons.
        store.put("tctb_tax_main", JSON.parseObject("{'id': 1, 'orgid': 100, 'orgattr': [7, 8], 'personalinformation': ["
                + "{'position': '法人', 'fullname': '张三'}, {'position': '财务负责人', 'fullname': '李四'}, {'position': '法人', 'fullname': '王五'}]}"));
        store.put("tctb_tax_main", JSON.parseObject("{'id': 2, 'orgid': 101, 'orgattr': [8]}"));
    }

    @Test
    public void readsTaxMainPersonsAndTaggedOrgs() {
        OrgService service = new OrgService();
        assertEquals(1L, service.loadTaxMain(100L).getLong("id"));
        // Org 102 has no tax main, so null is returned.
        assertNull(service.loadTaxMain(102L));
        // Only persons whose position matches are returned, in entry order.
        assertEquals(Arrays.asList("张三", "王五"), service.getPersonNames(100L, "法人"));
        assertEquals(Collections.emptyList(), service.getPersonNames(101L, "法人"));
        // Tag 8 is on both tax mains and tag 7 is only on org 100's.
        assertEquals(Arrays.asList(100L, 101L), service.longOrgIdByTagId(Collections.singletonList(8L)));
        assertEquals(Collections.singletonList(100L), service.longOrgIdByTagId(Collections.singletonList(7L)));
    }

    @Test
    public void savedTaxOrgsPassTheirCreditCodeToUnauthorisedLicences() {
        // Org 100's tax org has a credit code for taxation system 1. Org 101's entry has none.
        store.put("bastax_taxorg", JSON.parseObject("{'id': 100, 'org': 100, 'entryentity': [{'entry_taxationsys': 1,"
                + " 'entry_unifiedsocialcode': '91440300B'}]}"));
        store.put("bastax_taxorg", JSON.parseObject("{'id': 101, 'org': 101, 'entryentity': [{'entry_taxationsys': 1}]}"));
        store.put("tctb_license_from", JSON.parseObject("{'id': 1, 'orgid': 100, 'group': 37, 'licensestatus': 'A', 'ver': '3.0'}"));
        store.put("tctb_license_from", JSON.parseObject("{'id': 2, 'orgid': 100, 'group': 38, 'licensestatus': 'B', 'ver': '4.0',"
                + " 'unifiedsocialcode': '91440300A'}"));

        // For org 100, handle returns 2. Licence 1, which had no code, takes 91440300B, while
        // licence 2, in status B, keeps its own code.
        assertEquals(2, TaxcOrgSaveBusiness.handle("[{'org': {'id': 100}}]"));
        assertEquals("91440300B", store.load("tctb_license_from", 1L).getString("unifiedsocialcode"));
        assertEquals("91440300A", store.load("tctb_license_from", 2L).getString("unifiedsocialcode"));
        // an org without licence records gets none: the licence service gives no version to create them for
        assertEquals(0, TaxcOrgSaveBusiness.handle("[{'org': {'id': 101}}]"));
        // No licence record is created for org 101, so the store still holds the two originals.
        assertEquals(2, store.loadAll("tctb_license_from").size());
    }
}
