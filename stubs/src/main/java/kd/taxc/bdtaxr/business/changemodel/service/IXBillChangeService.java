// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): a change bill's description of its entries and bill fields.
package kd.taxc.bdtaxr.business.changemodel.service;

import java.util.Map;

public interface IXBillChangeService {

    /** Entry name (or "_bill") -> role -> field or control key. */
    Map<String, Map<String, String>> getXBillEntryAndOp();
}
