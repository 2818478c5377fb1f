// Stand-in for the Kingdee Cosmic platform (host): a list box: its items and the active one; a click on an item goes to its listeners.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {

    public void addListboxClickListener(ListboxClickListener listener) {
        getListeners().add(listener);
    }

    private final List<ListboxItem> items = new ArrayList<>();

    /** The items shown (they replace those shown before). */
    public void addItems(List<ListboxItem> items) {
        this.items.clear();
        this.items.addAll(items);
        getState().put("items", new ArrayList<>(items));
    }

    public void activeItem(String itemId) {
        getState().put("active", itemId);
    }

    /** A click on an item: its listeners get it (an item not shown cannot be clicked). */
    public void listboxClick(String itemId) {
        if (items.stream().noneMatch(item -> item.getId().equals(itemId))) {
            return;
        }
        ListboxEvent event = new ListboxEvent(this, itemId);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof ListboxClickListener) {
                ((ListboxClickListener) listener).listboxClick(event);
            }
        }
    }
}
