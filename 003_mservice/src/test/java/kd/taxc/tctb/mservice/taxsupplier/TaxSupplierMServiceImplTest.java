/*
 * Stores two suppliers with their tax supplier records and asks the service, through the dispatch
 * helper, for record ids by supplier id. Supplier 5 maps to record 50, supplier 6 to record 51,
 * and supplier 7 has no record.
 */
package kd.taxc.tctb.mservice.taxsupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.DispatchServiceHelper;

/** Another app calls TaxSupplierMService. */
public class TaxSupplierMServiceImplTest {

    @Test
    public void findsTreatyRecordsOfSuppliers() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore.get().put("bd_supplier", JSON.parseObject("{'id': 5, 'number': 'S1'}"));
        HostStore.get().put("bd_supplier", JSON.parseObject("{'id': 6, 'number': 'S2'}"));
        // Record 50 has a treaty entry and 51 has none, yet 51 is still found, so entries do not
        // filter the lookup.
        HostStore.get().put("tctb_supplier", JSON.parseObject("{'id': 50, 'supplier': 5, 'entry_treaty': [{'treatyname': 'T'}]}"));
        HostStore.get().put("tctb_supplier", JSON.parseObject("{'id': 51, 'supplier': 6}"));

        Map<String, Object> result = DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxSupplierMService",
                "queryTaxSupplierBySupplierIds", Arrays.asList(6L, 7L));
        assertEquals(Arrays.asList(51L), result.get("data"));
        result = DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxSupplierMService", "queryTaxSupplierBySupplierId", 5L);
        assertEquals(50L, result.get("data"));
        // A single unknown supplier still succeeds, with null data.
        result = DispatchServiceHelper.invokeBizService("taxc", "tctb", "TaxSupplierMService", "queryTaxSupplierBySupplierId", 7L);
        assertEquals(Boolean.TRUE, result.get("success"));
        assertNull(result.get("data"));
    }
}
