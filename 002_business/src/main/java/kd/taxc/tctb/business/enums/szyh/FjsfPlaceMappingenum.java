/*
 * Links a collection-item number to the location option it selects. getOrgplaceByzspm looks up the
 * option by scanning all three constants.
 */
package kd.taxc.tctb.business.enums.szyh;

/**
 * 征收品目和选择归属地映射枚举
 */
public enum FjsfPlaceMappingenum {

    SQ_ZZSFZ("101090101", "cityarea"), XC_ZZSFZ("101090201", "nocityarea"),
    OTHER_ZZSFZ("101090301", "otherarea");

    private String zspmNumber;

    private String orgplace;

    FjsfPlaceMappingenum(String zspmNumber, String orgplace) {
        this.zspmNumber = zspmNumber;
        this.orgplace = orgplace;
    }

    public String getZspmNumber() {
        return zspmNumber;
    }

    public String getOrgplace() {
        return orgplace;
    }

    /**
     * 根据zspm获取选择归属地
     *
     * @param zspm 参数
     * @return orgplace
     */
    public static String getOrgplaceByzspm(String zspm) {
        for (FjsfPlaceMappingenum value : FjsfPlaceMappingenum.values()) {
            // The match is an exact string comparison, so "101090201" yields "nocityarea". A null
            // argument never matches.
            if (value.getZspmNumber().equals(zspm)) {
                return value.getOrgplace();
            }
        }
        // Any number not among the three listed returns null.
        return null;
    }
}
