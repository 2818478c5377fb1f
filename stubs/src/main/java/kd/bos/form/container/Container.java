// Stand-in for the Kingdee Cosmic platform (host): a container control; the controls a plug-in adds to it at run
// time (as their metadata's maps) are what a person sees in it.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> added() {
        return (List<Map<String, Object>>) getState().computeIfAbsent("controls", key -> new ArrayList<Map<String, Object>>());
    }

    public void addControls(List<Map<String, Object>> controls) {
        added().addAll(controls);
    }

    public void deleteControls(String... keys) {
        added().removeIf(control -> Arrays.asList(keys).contains(control.get("key")));
    }
}
