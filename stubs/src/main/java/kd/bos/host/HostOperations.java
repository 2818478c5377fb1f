// Stand-in for the Kingdee Cosmic platform (host): the operations themselves. save and delete change the store;
// submit, audit, unaudit set the status field (billstatus, else status) to B, C, A; enable and disable set
// enable to 1 and 0, and save. An unknown operation changes nothing and succeeds.
package kd.bos.host;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class HostOperations {

    private HostOperations() {
    }

    public static OperationResult execute(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject object : objects) {
            apply(operationKey, entity, object);
            result.getSuccessPkIds().add(object.getPkValue());
        }
        return result;
    }

    private static void apply(String operationKey, String entity, DynamicObject object) {
        String status = object.containsProperty("billstatus") ? "billstatus" : "status";
        switch (operationKey) {
            case "delete":
                HostStore.get().delete(entity, object.getPkValue());
                return;
            case "submit":
                object.set(status, "B");
                break;
            case "audit":
                object.set(status, "C");
                break;
            case "unaudit":
            case "unsubmit":
                object.set(status, "A");
                break;
            case "enable":
                object.set("enable", "1");
                break;
            case "disable":
                object.set("enable", "0");
                break;
            case "save":
                break;
            default:
                return;
        }
        HostStore.get().save(object);
    }

    /** The runner's op ENTITY OPERATION ID... and import ENTITY FILE.json. */
    static void command(HostRunner runner, String command, String rest) {
        throw new UnsupportedOperationException(command + " is not joined yet");
    }
}
