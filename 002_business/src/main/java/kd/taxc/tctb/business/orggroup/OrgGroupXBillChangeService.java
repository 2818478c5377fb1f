/*
 * Returns the field mapping for IXBillChangeService. Each of orgrow and entryentity maps entity,
 * changetype and srcid to that entry's field names, and the _bill key names the bill's number and
 * status fields.
 */
package kd.taxc.tctb.business.orggroup;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.changemodel.service.IXBillChangeService;

public class OrgGroupXBillChangeService implements IXBillChangeService {
    @Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>(10);
        Map<String, String> orgRowEntry = new HashMap<>(10);
        orgRowEntry.put("entity", "orgrow");
        orgRowEntry.put("changetype", "entrychangetype");
        orgRowEntry.put("srcid", "entrysrcid");
        // Each entry map is keyed by its own entity value, so changing that value also changes the
        // key in the result.
        result.put(orgRowEntry.get("entity"), orgRowEntry);

        Map<String, String> ratioEntry = new HashMap<>(10);
        ratioEntry.put("entity", "entryentity");
        ratioEntry.put("changetype", "entrychangetype1");
        ratioEntry.put("srcid", "entrysrcid1");
        result.put(ratioEntry.get("entity"), ratioEntry);
        Map<String, String> bill = new HashMap<>(10);
        bill.put("number", "number");
        bill.put("status", "billstatus");
        result.put("_bill", bill);
        return result;
    }
}
