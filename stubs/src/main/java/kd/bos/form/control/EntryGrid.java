// Stand-in for the Kingdee Cosmic platform (host): the grid of an entry; its focus row is the model's current row.
package kd.bos.form.control;

import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {

    /** The state of the grid a person works in: the row the focus is on. */
    public class EntryState {

        public int getFocusRow() {
            return getView().getModel().getEntryCurrentRowIndex(getKey());
        }
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public void addCellClickListener(CellClickListener listener) {
        getListeners().add(listener);
    }
}
