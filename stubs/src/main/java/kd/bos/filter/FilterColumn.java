// Stand-in for the Kingdee Cosmic platform (host): a column of a list's filter panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class FilterColumn {

    private final String fieldName;
    private List<ComboItem> comboItems = new ArrayList<>();
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setDefaultValues(List<?> defaultValues) {
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    @Override
    public String toString() {
        return fieldName + " items=" + comboItems + " default=" + defaultValues;
    }
}
