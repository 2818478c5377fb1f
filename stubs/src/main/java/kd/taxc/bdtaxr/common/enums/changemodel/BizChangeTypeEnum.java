// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the change type of an entry row of a change
// bill (变更单), kept in the row's change type field.
package kd.taxc.bdtaxr.common.enums.changemodel;

public enum BizChangeTypeEnum {

    /** 删除 */
    DELETE("delete");

    private final String value;

    BizChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
