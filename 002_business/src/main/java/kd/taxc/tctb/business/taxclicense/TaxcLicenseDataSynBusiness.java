/*
 * Copies a license group's records from its highest existing version to a given new version. If
 * the group already has records for the new version, nothing happens. Otherwise it loads all of
 * the group's records sorted by version in descending order. It copies only the rows of the top
 * version, sets the new version on each copy and saves them in one call.
 */
package kd.taxc.tctb.business.taxclicense;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 许可数据同步：许可版本变更后，将许可组在旧版本下的企业许可数据同步到当前版本
 */
public class TaxcLicenseDataSynBusiness {

    private static final String LICENSE_FROM = "tctb_license_from";

    private static final String FIELDS = "unifiedsocialcode,activeuserid,canceluserid,activedate,canceldate,password,group,licensestatus,orgid";

    public static void syncData(String ver, String group) {
        // The group string is parsed as a long, so a non-numeric value throws
        // NumberFormatException.
        QFilter groupFilter = new QFilter("group", "=", Long.parseLong(group));
        // This check makes a repeated call for the same version do nothing.
        if (QueryServiceHelper.exists(LICENSE_FROM, new QFilter[]{groupFilter, new QFilter("ver", "=", ver)})) {
            return;
        }
        DynamicObject[] olds = BusinessDataServiceHelper.load(LICENSE_FROM, FIELDS + ",ver",
                new QFilter[]{groupFilter}, "ver desc");
        if (olds.length == 0) {
            return;
        }
        // After the descending sort, the first row carries the highest version, which becomes the
        // source version.
        String lastVer = olds[0].getString("ver");
        List<DynamicObject> news = new ArrayList<>();
        for (DynamicObject old : olds) {
            // Rows of older versions are skipped. With versions "3", "3" and "2", two copies are
            // made.
            if (!lastVer.equals(old.getString("ver"))) {
                continue;
            }
            DynamicObject license = BusinessDataServiceHelper.newDynamicObject(LICENSE_FROM);
            for (String field : FIELDS.split(",")) {
                license.set(field, old.get(field));
            }
            license.set("ver", ver);
            news.add(license);
        }
        SaveServiceHelper.save(news.toArray(new DynamicObject[0]));
    }
}
