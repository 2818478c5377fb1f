/*
 * Pairs each license version label with an array of group ids. 3.0 holds 34, 35 and 37, while 4.0
 * and 5.0 both hold 38.
 */
package kd.taxc.tctb.business.enums.lisense;

/**
 * 许可版本枚举
 */
public enum LisenseVesionEnum {
    VERSION_3("3.0", new Long[]{34L,35L,37L}),
    VERSION_4("4.0", new Long[]{38L}),
    VERSION_5("5.0", new Long[]{38L});

    private String version;

    private Long[] group;

    LisenseVesionEnum(String version, Long[] group) {
        this.version = version;
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the constant's own array rather than a copy, so an element change by any caller is
     * seen by all later readers.
     */
    public Long[] getGroup() {
        return group;
    }
}
