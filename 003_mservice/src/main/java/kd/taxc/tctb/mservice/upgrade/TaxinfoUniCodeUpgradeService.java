/*
 * Copies the unified social credit code from bos_org onto tax subject records whose
 * taxorg.unifiedsocialcode is a single space, matching on number. Full entities are loaded through
 * BusinessDataServiceHelper so they can be saved back. bos_org is only read through
 * QueryServiceHelper, and all loaded entities are then saved in one SaveServiceHelper call. Errors
 * are reported through the shared UpgradeResult.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaxinfoUniCodeUpgradeService implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        update(result);
        result.setLog(ResManager.loadKDString("", "TaxinfoUniCodeUpgradeService_0", "taxc-tctb-mservice"));
        return result;
    }

    public static String update(UpgradeResult result) {
        try {
            // t_tctb_tax_main 纳税主体信息
            DynamicObject[] nullDatas = BusinessDataServiceHelper.load("tctb_tax_main", "number,taxorg.unifiedsocialcode",
                    new QFilter[]{new QFilter("taxorg.unifiedsocialcode", "=", " ")});
            if (null != nullDatas && nullDatas.length > 0) {
                // Records are keyed by number, so if two loaded records share a number, only the
                // later one is kept and saved.
                Map<String, DynamicObject> numbers = new HashMap<>(16);
                for (DynamicObject dynamicObject : nullDatas) {
                    numbers.put(dynamicObject.getString("number"), dynamicObject);
                }
                DynamicObjectCollection targetData = QueryServiceHelper.query("bos_org", "uniformsocialcreditcode,number",
                        new QFilter[]{new QFilter("number", "in", numbers.keySet())});
               for (DynamicObject target : targetData){
                   DynamicObject dyo = numbers.get(target.getString("number"));
                   if (null != dyo){
                       // The code is written to the "unifiedsocialcode" property of the loaded tax
                       // subject object.
                       dyo.set("unifiedsocialcode",target.getString("uniformsocialcreditcode"));
                   }
               }
                // Every record in the map is saved, including those with no matching bos_org
                // number, which keep their old values.
                SaveServiceHelper.save(numbers.values().toArray(new DynamicObject[numbers.size()]));
            }
            return ResManager.loadKDString("更新统一社会信用代码成功", "TaxinfoUniCodeUpgradeService_1", "taxc-tctb-mservice");
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }
}
