/*
 * Maps a tax-type number to the entry entity names used for it. The stamp tax value holds two
 * names joined by a comma, so callers may need to split the result.
 */
package kd.taxc.tctb.business.enums.szyh;

/**
 * 税种核算编码分录枚举
 *
 */
public enum VerificationTaxNumberEnums {

    /**
     * 增值税
     */
    ZZS("001", "categoryentryentity"),
    /**
     * 印花税
     */
    YHS("008", "categoryentryentity,yhsentity"),
    /**
     * 附加税
     */
    FJS("021", "categoryentryentity"),
    /**
     * 企业所得税
     */
    QYSDS("003", "categoryentryentity");


    private String number;

    private String entity;

    VerificationTaxNumberEnums(String number, String entity) {
        this.number = number;
        this.entity = entity;
    }

    public String getNumber() {
        return number;
    }

    public String getEntity() {
        return entity;
    }

    /**
     * 根据number获取entity
     *
     * @param number 参数
     * @return entity
     */
    public static String getEntityByNumber(String number) {
        for (VerificationTaxNumberEnums value : VerificationTaxNumberEnums.values()) {
            if (value.getNumber().equals(number)) {
                return value.getEntity();
            }
        }
        // A miss returns an empty string rather than null. Callers that split or compare the
        // result therefore get "" for unknown numbers such as "006".
        return "";
    }
}
