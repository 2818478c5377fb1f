/*
 * Maps a tax-category key to the name of its comparison method. getMethodNameByKey walks every
 * constant in declaration order.
 */
package kd.taxc.tctb.business.enums.szyh;

/**
 * 比对方法枚举
 */
public enum CompareMethodEnums {
    /**
     * 增值税
     */
    ZZS("zzs", "compareDataForZzs"),
    /**
     * 印花税
     */
    YHS("yhs", "compareDataForYhs"),
    /**
     * 附加税费
     */
    FJS("fjsf", "compareDataForFjsf"),
    /**
     * 其他税费
     */
    QTSF("qtsf", "compareDataForQtsf"),
    /**
     * 企业所得税
     */
    QYSDS("qysds", "compareDataForQysds")
    ;

    private String key;

    private String methodName;

    CompareMethodEnums(String key, String methodName) {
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
        for (CompareMethodEnums value : CompareMethodEnums.values()) {
            // The constant's key is the receiver of equals, so a null argument matches nothing and
            // ends in null. For example, "fjsf" yields compareDataForFjsf.
            if (value.getKey().equals(Key)) {
                return value.getMethodName();
            }
        }
        // Any key outside the five listed, such as "fjs", reaches this line and gets null.
        return null;
    }
}
