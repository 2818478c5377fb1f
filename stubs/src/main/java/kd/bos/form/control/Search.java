// Stand-in for the Kingdee Cosmic platform (host): a search box; what a person types and enters goes to its enter listeners.
package kd.bos.form.control;

import java.util.ArrayList;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    public void addEnterListener(SearchEnterListener listener) {
        getListeners().add(listener);
    }

    /** A person enters a text. */
    public void search(String text) {
        SearchEnterEvent event = new SearchEnterEvent(this, text);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof SearchEnterListener) {
                ((SearchEnterListener) listener).search(event);
            }
        }
    }
}
