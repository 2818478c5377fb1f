// Stand-in for the Kingdee Cosmic platform (host): listens to the selected rows of an entry changing.
package kd.bos.form.control.events;

public interface SelectRowsEventListener {

    void selectRowsChange(SelectRowsEvent evt);
}
