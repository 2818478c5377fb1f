// Stand-in for the Kingdee Cosmic platform (host): the per-application caches, in-memory maps.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCache {

    private static final Map<String, MapCache> CACHES = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, id -> new MapCache());
    }

    /** Host side: empties every application's cache (a fresh host). */
    public static void clearAll() {
        CACHES.clear();
    }

    private static final class MapCache implements IAppCache {

        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            Object value = values.get(key);
            return type.isInstance(value) ? type.cast(value) : null;
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
