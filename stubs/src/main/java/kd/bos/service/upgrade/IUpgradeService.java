// Stand-in for the Kingdee Cosmic platform (host): an upgrade service, called by the upgrade runner around the SQL
// scripts of an app's version.
package kd.bos.service.upgrade;

public interface IUpgradeService {

    /** Called before the version's SQL scripts run on the database dbKey. */
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);

    /** Called after the version's SQL scripts ran; a service with nothing to do then gives no result (null). */
    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }
}
