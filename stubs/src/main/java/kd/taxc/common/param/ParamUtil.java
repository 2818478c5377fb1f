// Replacement for the tax cloud's shared module (kd.taxc.common): helpers of the tax parameters (申报参数).
package kd.taxc.common.param;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostMetadata;
import kd.taxc.common.formula.utils.JsonUtils;

public class ParamUtil {

    /** The org view type under which app parameters are kept. */
    private static final String PARAM_VIEW_TYPE = "15";

    /**
     * The value to save of a parameter row: the key(s) of what it shows. A value given as a reference (or
     * several) is its key field; a text is mapped back to its key through the row's avalibleval
     * ({"key": "text"}), several texts (ismultiple) split at '；' or ',' and joined with ','.
     */
    public static Object getParamValue(DynamicObject param) {
        Object value = param.get("paramvalue");
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("key");
        }
        List<String> keys = new ArrayList<>();
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                keys.add(row.getString("fbasedataid.key"));
            }
            return String.join(",", keys);
        }
        if (value == null) {
            return null;
        }
        String avalible = param.getString("avalibleval");
        Map<String, String> texts = JsonUtils.strToMap(avalible == null ? param.getString("paramname.avalibleval") : avalible);
        String[] parts = "1".equals(param.getString("ismultiple")) ? value.toString().split("[；,]") : new String[]{value.toString()};
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            String key = part;
            for (Map.Entry<String, String> text : texts.entrySet()) {
                if (part.equals(text.getValue())) {
                    key = text.getKey();
                }
            }
            keys.add(key);
        }
        return String.join(",", keys);
    }

    /** The org view type of the app's parameters. */
    public static String getViewType(String appId) {
        return PARAM_VIEW_TYPE;
    }

    /**
     * Whether a parameter of a parameter page is under group control (集团管控): the page's metadata lists it,
     * section "paramcontrols": {"page form id": ["paramkey", ...]}.
     */
    public static boolean isGroupControl(String formId, String paramKey) {
        JSONArray keys = HostMetadata.section("paramcontrols").getJSONArray(formId);
        return keys != null && keys.contains(paramKey);
    }
}
