// Stand-in for the Kingdee Cosmic platform (host): saves an application's parameters (应用参数) of an org into
// the records that SystemParamDataServiceHelper reads (bos_appparameter: appid, org, one field a parameter).
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SystemParamServiceHelper {

    /**
     * Saves the parameters of the app for the org. An app given by the id of its bos_devportal_bizapp record is
     * kept under the app's number, as the readers name it.
     */
    public static void saveAppParameter(String appId, String viewType, Long orgId, Long actBookId, Map<String, Object> values) {
        String app = appId;
        if (appId != null && appId.matches("\\d+") && HostStore.get().exists("bos_devportal_bizapp", appId)) {
            app = HostStore.get().load("bos_devportal_bizapp", appId).getString("number");
        }
        QFilter[] filters = {new QFilter("appid", "=", app), new QFilter("org", "=", orgId)};
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("bos_appparameter", "id", filters);
        if (saved == null) {
            saved = BusinessDataServiceHelper.newDynamicObject("bos_appparameter");
            saved.set("appid", app);
            saved.set("org", orgId);
        }
        for (Map.Entry<String, Object> value : values.entrySet()) {
            saved.set(value.getKey(), value.getValue());
        }
        SaveServiceHelper.save(new DynamicObject[]{saved});
    }
}
