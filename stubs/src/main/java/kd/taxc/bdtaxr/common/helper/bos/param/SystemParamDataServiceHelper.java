// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): reads an application's parameters (应用参数) of an org.
package kd.taxc.bdtaxr.common.helper.bos.param;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * The host keeps the parameters an application's parameter page saved for an org as one record of
 * bos_appparameter: {"appid": "tctb", "org": 100000, "bdaudittype": "2", ...}. A parameter nobody saved
 * has the default that the app declares in the metadata section "appparameters": {"tctb": {"bdaudittype": "1"}}.
 */
public class SystemParamDataServiceHelper {

    public static final String ENTITY = "bos_appparameter";

    /** The value of one parameter of the app for the org (null when neither saved nor declared). */
    public static TaxResult<Object> getAppParameter(String appNumber, String key, Long orgId) {
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(ENTITY, "id,appid,org," + key, new QFilter[]{
                new QFilter("appid", "=", appNumber), new QFilter("org", "=", orgId == null ? 0L : orgId)});
        if (saved != null && saved.getValues().containsKey(key)) {
            return TaxResult.success(saved.get(key));
        }
        JSONObject defaults = HostMetadata.section("appparameters").getJSONObject(appNumber);
        return TaxResult.success(defaults == null ? null : defaults.get(key));
    }
}
