// Stand-in for the Kingdee Cosmic platform (host): runs an operation on records through the host.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostOperations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return HostOperations.execute(operationKey, entityNumber, dataEntities, option);
    }
}
