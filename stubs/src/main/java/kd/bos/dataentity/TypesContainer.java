// Stand-in for the Kingdee Cosmic platform (host): the type container, which creates instances by class name.
package kd.bos.dataentity;

import kd.bos.exception.KDException;

public final class TypesContainer {

    private TypesContainer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = TypesContainer.class.getClassLoader();
            }
            return (T) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot create " + className + ": " + e);
        }
    }
}
