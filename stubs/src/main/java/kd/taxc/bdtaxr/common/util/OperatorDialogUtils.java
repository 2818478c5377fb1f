// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): writes the operation log of a bill (bos_log_operation).
package kd.taxc.bdtaxr.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperatorDialogUtils {

    public static void operateDialogByAppid(String appId, String entity, String operateName, String message) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log_operation");
        log.set("bizappid", appId);
        log.set("bizobjid", entity);
        log.set("opname", operateName);
        log.set("opdescription", message);
        log.set("user", RequestContext.get().getCurrUserId());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
