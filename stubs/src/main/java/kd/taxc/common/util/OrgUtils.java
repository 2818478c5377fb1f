// Replacement for the tax cloud's shared module (kd.taxc.common): org helpers for forms.
package kd.taxc.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class OrgUtils {

    /** The orgs (id, name) as combo items. */
    public static List<ComboItem> getComboItems(List<Map<String, String>> orgItems) {
        List<ComboItem> items = new ArrayList<>();
        for (Map<String, String> org : orgItems) {
            ComboItem item = new ComboItem();
            item.setValue(org.get("id"));
            item.setCaption(new LocaleString(org.get("name")));
            items.add(item);
        }
        return items;
    }
}
