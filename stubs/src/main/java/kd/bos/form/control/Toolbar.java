// Stand-in for the Kingdee Cosmic platform (host): a toolbar; its items' clicks go to the item click listeners.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    public void addItemClickListener(ItemClickListener listener) {
        getListeners().add(listener);
    }
}
