// Stand-in for the Kingdee Cosmic platform (host): listens to the searches typed into a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent event);
}
