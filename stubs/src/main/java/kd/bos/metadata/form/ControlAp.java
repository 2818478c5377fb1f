// Stand-in for the Kingdee Cosmic platform (host): the metadata of a control built at run time; createControl
// gives the control as the map of the properties set (children under "items"; the style is layout only).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<ControlAp> items = new ArrayList<>();
    private Style style;

    protected void put(String name, Object value) {
        properties.put(name, value instanceof LocaleString ? value.toString() : value);
    }

    public String getKey() {
        return (String) properties.get("key");
    }

    public void setKey(String key) {
        put("key", key);
    }

    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setBackColor(String color) {
        put("backColor", color);
    }

    public void setForeColor(String color) {
        put("foreColor", color);
    }

    public void setTextAlign(String align) {
        put("textAlign", align);
    }

    public void setFontSize(int size) {
        put("fontSize", size);
    }

    public void setRadius(String radius) {
        put("radius", radius);
    }

    public void setClickable(boolean clickable) {
        put("clickable", clickable);
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public List<ControlAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(properties);
        if (!items.isEmpty()) {
            List<Map<String, Object>> children = new ArrayList<>();
            items.forEach(item -> children.add(item.createControl()));
            control.put("items", children);
        }
        return control;
    }
}
