// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the taxes whose declarations have their own main
// table (the others share tpo_declare_main_tsd).
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    TCVAT("tcvat_declare_main"), TCCIT("tccit_declare_main");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
