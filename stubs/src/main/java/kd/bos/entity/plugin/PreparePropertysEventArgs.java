// Stand-in for the Kingdee Cosmic platform (host): onPreparePropertys' argument, the fields the operation loads.
// The stand-in loads whole records, so the list only records what the plug-ins asked for.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
