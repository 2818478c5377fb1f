// Stand-in for the Kingdee Cosmic platform (host): the result of a licence check.
package kd.bos.license.api;

public class LicenseCheckResult {

    private final Boolean hasLicense;
    private final String msg;

    public LicenseCheckResult(Boolean hasLicense, String msg) {
        this.hasLicense = hasLicense;
        this.msg = msg;
    }

    public Boolean getHasLicense() {
        return hasLicense;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "LicenseCheckResult(" + hasLicense + ", " + msg + ")";
    }
}
