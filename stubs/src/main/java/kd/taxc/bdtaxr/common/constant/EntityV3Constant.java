// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the V3 report entities (one "column" field whose
// members are tpo_col_member), as the host's metadata names them (section "entityv3": entity -> name).
package kd.taxc.bdtaxr.common.constant;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.HostMetadata;

public class EntityV3Constant {

    public static final Map<String, String> ENTITY_V3 = new HashMap<>();

    static {
        HostMetadata.section("entityv3").forEach((entity, name) -> ENTITY_V3.put(entity, String.valueOf(name)));
    }
}
