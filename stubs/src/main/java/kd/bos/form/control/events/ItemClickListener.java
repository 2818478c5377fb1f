// Stand-in for the Kingdee Cosmic platform (host): listens to clicks on toolbar items.
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    default void itemClick(ItemClickEvent evt) {
    }
}
