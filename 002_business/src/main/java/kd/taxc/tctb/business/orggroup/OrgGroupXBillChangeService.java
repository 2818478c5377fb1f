package kd.taxc.tctb.business.orggroup;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.business.changemodel.service.IXBillChangeService;

public class OrgGroupXBillChangeService implements IXBillChangeService {
    @Override
    public Map<String, Map<String, String>> getXBillEntryAndOp() {
        Map<String, Map<String, String>> result = new HashMap<>(10);
        Map<String, String> entry1 = new HashMap<>(10);
        entry1.put("entity", "orgrow");
        entry1.put("changetype", "entrychangetype");
        entry1.put("srcid", "entrysrcid");
        result.put(entry1.get("entity"), entry1);

        Map<String, String> entry2 = new HashMap<>(10);
        entry2.put("entity", "entryentity");
        entry2.put("changetype", "entrychangetype1");
        entry2.put("srcid", "entrysrcid1");
        result.put(entry2.get("entity"), entry2);
        Map<String, String> bill = new HashMap<>(10);
        bill.put("number", "number");
        bill.put("status", "billstatus");
        result.put("_bill", bill);
        return result;
    }
}
