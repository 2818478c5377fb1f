// Replacement for the tax cloud's shared module (kd.taxc.enums): the declaration cycles (number and name).
package kd.taxc.enums;

public enum CycleEnum {
    MONTH("month", "月"), QUARTER("quarter", "季"), HALFYEAR("halfyear", "半年"), YEAR("year", "年"), TIMES("times", "次");

    private final String number;
    private final String name;

    CycleEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public static CycleEnum getEnumByNumber(String number) {
        for (CycleEnum cycle : values()) {
            if (cycle.number.equals(number)) {
                return cycle;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
