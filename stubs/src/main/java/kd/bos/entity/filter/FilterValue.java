// Stand-in for the Kingdee Cosmic platform (host): one value of a filter condition row.
package kd.bos.entity.filter;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A condition value is kept as text, as a condition's JSON holds it (a date as yyyy-MM-dd HH:mm:ss). */
public class FilterValue {

    private Object value;

    public FilterValue() {
    }

    public FilterValue(Object value) {
        setValue(value);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        if (value instanceof Date) {
            this.value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        } else {
            this.value = value == null ? null : value.toString();
        }
    }
}
