/*
 * Checks the entry and bill field names that OrgGroupXBillChangeService gives to the change model.
 */
package kd.taxc.tctb.business.orggroup;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The change model reads the org group change bill's entries and bill fields from OrgGroupXBillChangeService. */
public class OrgGroupXBillChangeServiceTest {

    @Test
    public void namesBothEntriesAndTheBillFields() {
        Map<String, Map<String, String>> fields = new OrgGroupXBillChangeService().getXBillEntryAndOp();
        // The orgrow entry's fields have no suffix and entryentity's fields end in 1. The _bill
        // part names the number and billstatus fields.
        assertEquals("{_bill={number=number, status=billstatus}, entryentity={changetype=entrychangetype1, entity=entryentity,"
                + " srcid=entrysrcid1}, orgrow={changetype=entrychangetype, entity=orgrow, srcid=entrysrcid}}", sorted(fields));
    }

    /**
     * Both map levels are copied into TreeMaps, so toString lists keys in sorted order whatever
     * the service's map types.
     */
    private static String sorted(Map<String, Map<String, String>> fields) {
        Map<String, Map<String, String>> sorted = new TreeMap<>();
        fields.forEach((entry, roles) -> sorted.put(entry, new TreeMap<>(roles)));
        return sorted.toString();
    }
}
