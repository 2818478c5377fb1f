// Stand-in for the Kingdee Cosmic platform (host): a combo field; the items set are what a person can choose.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        getState().put("items", new ArrayList<>(items));
    }
}
