/*
 * Maps each tax-type number to a category key. Several numbers share one key: three give "fjsf"
 * and four give "qtsf". Because every number appears only once, the reverse lookup from number to
 * key is unambiguous.
 */
package kd.taxc.tctb.business.enums.szyh;

public enum VerificationTaxTypeEnums {

    /**
     * 增值税
     */
    ZZS("zzs", "001"),
    /**
     * 印花税
     */
    YHS("yhs", "008"),
    /**
     * 附加税
     */
    FJS_1("fjsf", "006"),
    /**
     * 附加税
     */
    FJS_2("fjsf", "019"),
    /**
     * 附加税
     */
    FJS_3("fjsf", "020"),
    /**
     * 其他税费
     */
    QTSF_1("qtsf", "028"),
    /**
     * 其他税费
     */
    QTSF_2("qtsf", "030"),
    /**
     * 其他税费
     */
    QTSF_3("qtsf", "031"),
    /**
     * 其他税费-房产
     */
    QTSF_4("qtsf", "026"),
    /**
     * 企业所得税
     */
    QYSDS("qysds", "003");

    private String type;

    private String number;

    VerificationTaxTypeEnums(String type, String number) {
        this.type = type;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public static String getTypeByNumber(String number) {
        for (VerificationTaxTypeEnums value : VerificationTaxTypeEnums.values()) {
            // Each number is unique, so the first match is the only one. For example, "019" yields
            // "fjsf".
            if (value.getNumber().equals(number)) {
                return value.getType();
            }
        }
        // An unmatched or null number gives an empty string, the same convention used in
        // VerificationTaxNumberEnums.
        return "";
    }
}
