// Replacement for the tax cloud's shared module (kd.taxc.common): the licence groups of the tax cloud's apps.
package kd.taxc.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Which licence group (tctb_license_group id, as text) covers an app in each licence version,
 * and the app numbers of the features that are licensed on their own.
 * The groups are those of tctb's LisenseVesionEnum: 3.0 has 34, 35 and 37; 4.0 and later have 38.
 * An app outside the map falls in the base settings' group (37 in 3.0); only an empty app id has none.
 */
public final class LicenseCheckConstant {

    /** 计税底稿服务 */
    private static final String TCDRS = "tcdrs";
    /** 税企直连 */
    private static final String TSDCS = "tsdcs";
    /** 千户及重点税源 */
    private static final String QHZDSY = "qhzdsy";
    /** the TCTSA feature */
    private static final String TCTSA = "tctsa";
    /** 报税工作台 */
    private static final String TAM = "tam";

    private static final Map<String, String> V3 = new HashMap<>();
    private static final String V4_AND_LATER_GROUP = "38";

    static {
        // 3.0: indirect taxes, corporate income tax, other taxes and the base settings
        V3.put("tcvat", "34");
        V3.put("tcct", "34");
        V3.put("tccit", "35");
        V3.put("tcsd", "37");
        V3.put("tcret", "37");
        V3.put("tctb", "37");
        V3.put("bdtaxr", "37");
    }

    private LicenseCheckConstant() {
    }

    public static String getTCDRSLicenseByMk() {
        return TCDRS;
    }

    public static String getTSDCSLicenseByMk() {
        return TSDCS;
    }

    public static String getQHZDSYLicenseByMk() {
        return QHZDSY;
    }

    public static String getTCTSALicenseByMk() {
        return TCTSA;
    }

    public static String getTAMLicenseByMk() {
        return TAM;
    }

    /** The 3.0 group of the app (the base settings' group for an app outside the map), or "" for an empty app id. */
    public static String getV3LicenseByAppid(String appid) {
        return appid == null || appid.isEmpty() ? "" : V3.getOrDefault(appid.toLowerCase(), V3.get("tctb"));
    }

    public static String getV4LicenseByAppid(String appid) {
        return laterGroup(appid);
    }

    public static String getV5LicenseByAppid(String appid) {
        return laterGroup(appid);
    }

    public static String getV6LicenseByAppid(String appid) {
        return laterGroup(appid);
    }

    /** From 4.0 on, one group covers every app (an empty app id has none). */
    private static String laterGroup(String appid) {
        return getV3LicenseByAppid(appid).isEmpty() ? "" : V4_AND_LATER_GROUP;
    }
}
