// Stand-in for the Kingdee Cosmic platform (host): the grid of an entry; its focus row is the model's current row,
// its selected rows those selected last (none selected: the focus row).
package kd.bos.form.control;

import java.util.ArrayList;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {

    private int[] selected;

    /** The state of the grid a person works in: the row the focus is on. */
    public class EntryState {

        public int getFocusRow() {
            return getView().getModel().getEntryCurrentRowIndex(getKey());
        }

        public void setFocusRow(int row) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        }

        public void selectRow(int row) {
            selectRows(row);
        }
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public void addCellClickListener(CellClickListener listener) {
        getListeners().add(listener);
    }

    public int[] getSelectRows() {
        if (selected != null) {
            return selected;
        }
        int focus = getView().getModel().getEntryCurrentRowIndex(getKey());
        return focus < 0 ? new int[0] : new int[]{focus};
    }

    /** Selects one row; it gets the focus. */
    public void selectRows(int row) {
        selected = row < 0 ? new int[0] : new int[]{row};
        if (row >= 0) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        }
        getState().put("selected", row);
    }

    /** Called by the host when a person clicks a row: only that row is selected. */
    public void clearSelection() {
        selected = null;
    }

    /** A click on a row: it is selected and the cell click listeners get it. */
    public void entryRowClick(int row) {
        selectRows(row);
        CellClickEvent event = new CellClickEvent(this, null, row);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof CellClickListener) {
                ((CellClickListener) listener).cellClick(event);
            }
        }
    }
}
