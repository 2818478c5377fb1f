// Stand-in for the Kingdee Cosmic platform (host): the factory of the platform's caches (in-memory regions).
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return regions.computeIfAbsent(region, name -> new DistributeSessionlessCache());
    }

    /** Host side: empties every region (a fresh host). */
    public static void clearAll() {
        COMMON.regions.values().forEach(DistributeSessionlessCache::clear);
    }
}
