// Stand-in for the Kingdee Cosmic platform (host): an entry shown as cards; a person clicking a card selects it (the select rows listeners get it).
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;

public class CardEntry extends EntryGrid {

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        getListeners().add(listener);
    }

    /** The selected cards changed from the old rows to the new ones (-1: none). */
    public void selectRowsChanged(List<Integer> newRows, List<Integer> oldRows) {
        SelectRowsEvent event = new SelectRowsEvent(this, newRows, oldRows);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof SelectRowsEventListener) {
                ((SelectRowsEventListener) listener).selectRowsChange(event);
            }
        }
    }

    public void selectCard(int row) {
        getState().put("card", row);
    }

    /** A person clicks a card. */
    @Override
    public void entryRowClick(int row) {
        int old = getView().getModel().getEntryCurrentRowIndex(getKey());
        selectRows(row);
        selectRowsChanged(Collections.singletonList(row), Collections.singletonList(old));
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            getState().put(key + "[" + row + "].visible", visible);
        }
    }
}
