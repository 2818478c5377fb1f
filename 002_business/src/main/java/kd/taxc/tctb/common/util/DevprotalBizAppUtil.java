/*
 * Looks up applications in bos_devportal_bizapp: the id for a number, the number for an id, and
 * the ids of all applications whose cloud number is "taxc".
 */
package kd.taxc.tctb.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 开发平台业务应用：税务云应用的id与编码互查
 */
public class DevprotalBizAppUtil {

    private static final String BIZAPP = "bos_devportal_bizapp";

    private static final String TAXC_CLOUD = "taxc";

    public static String getTaxcAppByNumber(String number) {
        DynamicObject app = QueryServiceHelper.queryOne(BIZAPP, "id", new QFilter[]{new QFilter("number", "=", number)});
        // queryOne gives null when nothing matches, and the method then returns null.
        return app == null ? null : app.getString("id");
    }

    public static String getTaxcAppById(String appid) {
        DynamicObject app = QueryServiceHelper.queryOne(BIZAPP, "number", new QFilter[]{new QFilter("id", "=", appid)});
        return app == null ? null : app.getString("number");
    }

    public static List<String> getTaxcAppIds() {
        List<String> appIds = new ArrayList<>();
        // Ids come back in query order. The list is empty when no application belongs to the
        // cloud.
        for (DynamicObject app : QueryServiceHelper.query(BIZAPP, "id", new QFilter[]{new QFilter("bizcloud.number", "=", TAXC_CLOUD)})) {
            appIds.add(app.getString("id"));
        }
        return appIds;
    }
}
