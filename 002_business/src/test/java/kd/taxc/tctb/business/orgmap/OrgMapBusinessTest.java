/*
 * Stores three org mappings, one of them disabled, and reads them through OrgMapBusiness. It then
 * checks the field and button names that OrgMapXBillChangeService gives for its entry and bill.
 */
package kd.taxc.tctb.business.orgmap;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostStore;

/** Other apps read the enabled org mappings through OrgMapBusiness; the change bill names its entry fields. */
public class OrgMapBusinessTest {

    @Test
    public void readsEnabledOrgMapsByNumber() {
        HostRunner.start(1L, 100L, "tctb");
        HostStore store = HostStore.get();
        store.put("tctb_orgmapentity", JSON.parseObject("{'id': 1, 'number': 'M01', 'name': '申报主体', 'enable': '1'}"));
        store.put("tctb_orgmapentity", JSON.parseObject("{'id': 2, 'number': 'M02', 'name': '核算主体', 'enable': '1'}"));
        store.put("tctb_orgmapentity", JSON.parseObject("{'id': 3, 'number': 'M03', 'name': '停用', 'enable': '0'}"));

        // A null id list returns all enabled mappings, expected here as M02 before M01. Disabled
        // M03 is left out.
        assertEquals(Arrays.asList("M02", "M01"), Stream.of(OrgMapBusiness.queryOrgMapByIds(null))
                .map(o -> o.getString("number")).collect(Collectors.toList()));
        // Of ids 1 and 3, only enabled 1 is returned.
        assertEquals(1, OrgMapBusiness.queryOrgMapByIds(Arrays.asList(1L, 3L)).length);
        // getOrgMap is keyed by number and holds only the enabled mappings.
        assertEquals(new TreeSet<>(Arrays.asList("M01", "M02")), new TreeSet<>(OrgMapBusiness.getOrgMap().keySet()));
        assertEquals("核算主体", OrgMapBusiness.getOrgMap().get("M02").getString("name"));

        assertEquals("{btn_add=addentry, btn_delete=delentry, btn_modify=modifyrow, changetype=entrychangetype, entity=entryentity,"
                + " entry_toolbar=advcontoolbarap, srcid=entrysrcid}", new TreeMap<>(
                        new OrgMapXBillChangeService().getXBillEntryAndOp().get("entryentity")).toString());
        // The bill's org role maps to the useorg field.
        assertEquals("useorg", new OrgMapXBillChangeService().getXBillEntryAndOp().get("_bill").get("org"));
    }
}
