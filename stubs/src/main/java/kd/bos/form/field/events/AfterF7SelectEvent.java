// Stand-in for the Kingdee Cosmic platform (host): a person picked rows in a basedata field's F7 list.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private final ListSelectedRowCollection rows;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection rows) {
        super(source);
        this.rows = rows;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return rows;
    }

    /** The values typed into the field instead of picked in the list (the host's F7 picks rows: none). */
    public List<Object> getInputValues() {
        return new ArrayList<>();
    }
}
