// Stand-in for the Kingdee Cosmic platform (host): listens to clicks on the nodes of a tree.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    default void treeNodeClick(TreeNodeEvent evt) {
    }
}
