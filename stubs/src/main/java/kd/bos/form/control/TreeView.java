// Stand-in for the Kingdee Cosmic platform (host): a tree control. It keeps its root node, the nodes a person sees expanded, the node the focus is on and
// the checked nodes; a click on a node (by a person, or treeNodeClick) goes to the tree node click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private TreeNode root;
    private final TreeState state = new TreeState();

    /** What a person sees of the tree: the node the focus is on (its id, parent id and text), the checked nodes. */
    public class TreeState {

        private Map<String, Object> focusNode;
        private final List<String> checkedNodeIds = new ArrayList<>();

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }
    }

    public TreeState getTreeState() {
        return state;
    }

    public TreeNode getRoot() {
        return root;
    }

    /** The tree's root node (with its children), shown as the whole tree. */
    public void addNode(TreeNode node) {
        root = node;
        getState().put("nodes", node.toString());
    }

    public void deleteAllNodes() {
        root = null;
        getState().remove("nodes");
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        getListeners().add(listener);
    }

    /** The focus goes to the node. */
    public void focusNode(TreeNode node) {
        Map<String, Object> focus = new HashMap<>();
        focus.put("id", node.getId());
        focus.put("parentid", node.getParentid());
        focus.put("text", node.getText());
        state.focusNode = focus;
        getState().put("focus", node.getId());
    }

    public void checkNode(TreeNode node) {
        state.checkedNodeIds.add(node.getId());
        getState().put("checked", new ArrayList<>(state.checkedNodeIds));
    }

    public void uncheckNodes(List<String> nodeIds) {
        state.checkedNodeIds.removeAll(nodeIds);
        getState().put("checked", new ArrayList<>(state.checkedNodeIds));
    }

    public void expand(String nodeId) {
        getState().put("expanded", nodeId);
    }

    /** A click on a node: the focus goes to it and the tree node click listeners get it. */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNode node = root == null ? null : root.getTreeNode(nodeId);
        if (node != null) {
            focusNode(node);
        }
        TreeNodeEvent event = new TreeNodeEvent(this, parentId, nodeId);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof TreeNodeClickListener) {
                ((TreeNodeClickListener) listener).treeNodeClick(event);
            }
        }
    }
}
