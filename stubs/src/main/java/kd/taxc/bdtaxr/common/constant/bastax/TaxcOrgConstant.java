// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the field names of the tax org.
package kd.taxc.bdtaxr.common.constant.bastax;

public class TaxcOrgConstant {

    public static final String ID = "id";
}
