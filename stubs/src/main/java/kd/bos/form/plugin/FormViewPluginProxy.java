// Stand-in for the Kingdee Cosmic platform (host): a view's service that gives its plug-ins.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;

public class FormViewPluginProxy {

    private final List<IFormPlugin> plugIns;

    public FormViewPluginProxy(List<? extends IFormPlugin> plugIns) {
        this.plugIns = new ArrayList<>(plugIns);
    }

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }
}
