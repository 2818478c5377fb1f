package kd.taxc.tctb.business.bosorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Other apps sync a taxpayer type to the platform's org through BosOrgService. */
public class BosOrgServiceTest {

    @Test
    public void setsTheOrgsTaxpayerType() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore.get().put("bos_org", JSON.parseObject("{'id': 100, 'number': 'A01'}"));
        BosOrgService service = new BosOrgService();

        // xgmnsr is stored as taxpayertype "2" and ybnsr as "1". A later call overwrites the
        // earlier type.
        assertTrue(service.addOrUpdate(100L, "xgmnsr", "2026-01-01"));
        assertEquals("2", HostStore.get().load("bos_org", 100L).getString("taxpayertype"));
        assertTrue(service.addOrUpdate(100L, "ybnsr", "2026-07-01"));
        assertEquals("1", HostStore.get().load("bos_org", 100L).getString("taxpayertype"));
        // the org service fails an org it does not have
        assertFalse(service.addOrUpdate(999L, "ybnsr", "2026-07-01"));
    }
}
