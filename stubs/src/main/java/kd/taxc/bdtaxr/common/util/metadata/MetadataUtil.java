// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): metadata helpers of an entity.
package kd.taxc.bdtaxr.common.util.metadata;

public class MetadataUtil {

    /** The entity's fields known to the host, joined with commas (id first). */
    public static String getAllFieldString(String entity) {
        return kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil.getAllFieldString(entity);
    }
}
