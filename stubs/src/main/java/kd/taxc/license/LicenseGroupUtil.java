// Replacement for the tax cloud's shared module (kd.taxc.license): the licence service. This host has no licence:
// it reports no version, no licences in any group, no password, and refuses every check.
package kd.taxc.license;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;

public final class LicenseGroupUtil {

    private LicenseGroupUtil() {
    }

    /** The licensed product version: none. */
    public static String getVersion() {
        return "";
    }

    /** The number of licences in a group: none. */
    public static int getTotalNumber(String group) {
        return 0;
    }

    /** The authorisation password of a licence record: none without a licence. */
    public static String password(DynamicObject license, String group) {
        return null;
    }

    public static LicenseCheckResult checkTxftPerformGroup() {
        return refuse("txft");
    }

    public static LicenseCheckResult checkTxcdPerformGroup() {
        return refuse("txcd");
    }

    public static LicenseCheckResult checkQHZDSYPerformGroup() {
        return refuse("qhzdsy");
    }

    public static LicenseCheckResult checkTCTSAPerformGroup() {
        return refuse("tctsa");
    }

    public static LicenseCheckResult checkTamPerformGroup() {
        return refuse("tam");
    }

    public static LicenseCheckResult checkTAXBPerformGroup(String appid) {
        return refuse(appid);
    }

    private static LicenseCheckResult refuse(String what) {
        return new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString(
                "没有许可：%s", "LicenseGroupUtil_0", "taxc-license", what));
    }
}
