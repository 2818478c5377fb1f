/*
 * Keeps per-schema reminder task values in the "tctb" application cache. One is a stop flag that
 * callers set, read and clear by schema id, and the other is a separate status value.
 */
package kd.taxc.tctb.business.message;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class RemindTaskCacheUtil {

    public static void removeStopFlag(long schemaId){
        IAppCache cache = AppCache.get("tctb");
        cache.remove(getCacheKey(schemaId));
    }

    public static void setStopFlag(long schemaId){
        IAppCache cache = AppCache.get("tctb");
        cache.put(getCacheKey(schemaId), "stop");
    }

    /**
     * Example: schema 42 gives "tctb-remindtask-42stop-flag", with no separator between the id and
     * "stop".
     */
    public static String getCacheKey(long schemaId){
        return "tctb-remindtask-"+schemaId+"stop-flag";
    }

    /**
     * Returns "stop" after setStopFlag, and whatever the cache yields for an absent key after
     * removeStopFlag.
     */
    public static String getSchemaFlag(long schemaId){
        IAppCache cache = AppCache.get("tctb");
        return cache.get(getCacheKey(schemaId), String.class);
    }
    /**
     * Status uses its own key built inline, so clearing the stop flag leaves the status in place.
     */
    public static void setTaskStatus(long schemaId, String status){
        IAppCache cache = AppCache.get("tctb");
        cache.put("tctb-remindtask-"+schemaId+"status-flag", status);
    }
    public static String getTaskStatus(long schemaId){
        IAppCache cache = AppCache.get("tctb");
        return cache.get("tctb-remindtask-"+schemaId+"status-flag", String.class);
    }

}
