/*
 * Maps a message type code to an implementation class name and builds that class by reflection
 * through TypesContainer, so callers get an IMessageFilterDataSource without naming concrete
 * classes.
 */
package kd.taxc.tctb.business.message;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * 取数服务工厂类
 */
public class MessageFilterDataSourceFactory {
    private static Map<String, String> handlerMap = new HashMap<>();

    static {
        // Several codes may share one implementation; supporting a new type only needs another
        // entry here.
        handlerMap.put("DGLTX", "kd.taxc.tctb.business.message.NssbMessageFilterDataSourceImpl");
        handlerMap.put("SBLTX", "kd.taxc.tctb.business.message.NssbMessageFilterDataSourceImpl");
        handlerMap.put("FXLTX", "kd.taxc.tctb.business.message.FxlMessageFilterDataSourceImpl");
    }

    public MessageFilterDataSourceFactory() {
    }

    public static IMessageFilterDataSource createHandler(String typeId) {
        String className = handlerMap.get(typeId);
        // An unregistered or null typeId finds no entry and fails with a localized
        // RuntimeException.
        if (className == null) {
            throw new RuntimeException(ResManager.loadKDString("对应的接口没有实现", "MessageFilterDataSourceFactory_0", "taxc-tctb-business", new Object[0]));
        } else {
            // The class is instantiated on every call.
            return (IMessageFilterDataSource)TypesContainer.createInstance(className);
        }
    }
}
