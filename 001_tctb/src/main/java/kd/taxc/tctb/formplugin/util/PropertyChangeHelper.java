/*
 * Sets a field back to its old value while a page-cache flag is raised, so a change handler that
 * calls isStopPropertyChange during the revert sees true and can skip its work.
 */
package kd.taxc.tctb.formplugin.util;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;

/**
 * 值改变辅助：把字段改回旧值时，置页面缓存标记，使这次改回引起的值改变事件不再处理。
 */
public class PropertyChangeHelper {

    private static final String STOP_PROPERTY_CHANGE = "stopPropertyChange";

    private PropertyChangeHelper() {
    }

    /**
     * 当前的值改变是否为改回旧值引起（是则不处理）
     */
    public static boolean isStopPropertyChange(IPageCache pageCache) {
        // Calling equals on the constant makes a missing cache entry (null) give false.
        return "true".equals(pageCache.get(STOP_PROPERTY_CHANGE));
    }

    /**
     * 把字段改回旧值，改回期间的值改变事件不处理
     */
    public static void revertValue(IDataModel model, IPageCache pageCache, Object oldValue, String key) {
        pageCache.put(STOP_PROPERTY_CHANGE, "true");
        try {
            model.setValue(key, oldValue);
        } finally {
            pageCache.remove(STOP_PROPERTY_CHANGE);
        }
    }
}
