// Stand-in for the Kingdee Cosmic platform (host): runs an operation on records through the host's operation
// pipeline (HostOperations).
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostOperations;
import kd.bos.host.HostStore;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return HostOperations.execute(operationKey, entityNumber, dataEntities, option);
    }

    /** The operation on the stored records with these ids (ids with no record are left out). */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object pkId : pkIds) {
            DynamicObject object = HostStore.get().load(entityNumber, pkId);
            if (object != null) {
                objects.add(object);
            }
        }
        return HostOperations.execute(operationKey, entityNumber, objects.toArray(new DynamicObject[0]), option);
    }
}
