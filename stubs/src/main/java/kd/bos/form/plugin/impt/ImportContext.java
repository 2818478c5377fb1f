// Stand-in for the Kingdee Cosmic platform (host): what an import runs with (its options, such as importtype).
package kd.bos.form.plugin.impt;

import java.util.Map;

public class ImportContext {

    private final String billFormId;
    private final Map<String, Object> option;

    public ImportContext(String billFormId, Map<String, Object> option) {
        this.billFormId = billFormId;
        this.option = option;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
