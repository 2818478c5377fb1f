// Stand-in for the Kingdee Cosmic platform (host): micro-service dispatch; the service class is named in the metadata's "services" section.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.KDException;
import kd.bos.host.HostMetadata;

public class DispatchServiceHelper {

    /** Creates the service named serviceName and calls its method whose name and argument count fit. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        // cloudId and appId appear only in the error message; the class is found from the metadata
        // by serviceName alone, whereas the platform routes the call through the cloud and the
        // app.
        String className = HostMetadata.section("services").getString(serviceName);
        if (className == null) {
            throw new KDException("微服务不存在：" + cloudId + "/" + appId + "/" + serviceName);
        }
        Object[] values = args == null ? new Object[0] : args;
        Object service = TypesContainer.createInstance(className);
        Method method = find(service.getClass(), methodName, values);
        if (method == null) {
            throw new KDException("微服务方法不存在：" + serviceName + "." + methodName + "(" + values.length + ")");
        }
        try {
            return (T) method.invoke(service, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new KDException(serviceName + "." + methodName + ": " + cause);
        } catch (IllegalAccessException e) {
            throw new KDException(serviceName + "." + methodName + ": " + e);
        }
    }

    /** A public method with this name and count of parameters, preferring one whose types take the arguments. */
    private static Method find(Class<?> type, String name, Object[] args) {
        Method byCount = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            if (accepts(method.getParameterTypes(), args)) {
                return method;
            }
            if (byCount == null) {
                byCount = method;
            }
        }
        return byCount;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        }
        if (primitive == long.class) {
            return Long.class;
        }
        if (primitive == boolean.class) {
            return Boolean.class;
        }
        if (primitive == double.class) {
            return Double.class;
        }
        if (primitive == float.class) {
            return Float.class;
        }
        if (primitive == short.class) {
            return Short.class;
        }
        if (primitive == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
