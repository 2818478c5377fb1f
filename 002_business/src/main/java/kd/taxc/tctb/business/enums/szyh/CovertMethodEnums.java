/*
 * Maps a tax-category key to the name of its conversion method. getMethodNameByKey finds it by a
 * linear scan over the constants.
 */
package kd.taxc.tctb.business.enums.szyh;

/**
 * 转换方法枚举
 */
public enum CovertMethodEnums {
    /**
     * 增值税
     */
    ZZS("zzs", "convertDataForZzs"),
    /**
     * 印花税
     */
    YHS("yhs", "convertDataForYhs"),
    /**
     * 附加税费
     */
    FJS("fjsf", "convertDataForFjsf"),
    /**
     * 其他税费
     */
    QTSF("qtsf", "convertDataForQtsf"),
    /**
     * 企业所得税
     */
    QYSDS("qysds", "convertDataForQysds")
    ;

    private String key;

    private String methodName;

    CovertMethodEnums(String key, String methodName) {
        this.key = key;
        this.methodName = methodName;
    }

    public String getKey() {
        return key;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * 根据key获取方法名
     *
     * @param Key 参数
     * @return methodName
     */
    public static String getMethodNameByKey(String Key) {
        for (CovertMethodEnums value : CovertMethodEnums.values()) {
            // Matching is exact and case-sensitive, and a null key never matches. For example,
            // "qysds" yields convertDataForQysds.
            if (value.getKey().equals(Key)) {
                return value.getMethodName();
            }
        }
        // Unknown keys get null here, not an empty string.
        return null;
    }
}
