// Replacement for the tax cloud's shared module (kd.taxc.common): the base of the dialog that builds an org group's
// tree. The left tree ("tree_left") holds the tax orgs; a click on a left node checks or unchecks it. "btn_go" moves
// the checked orgs that the subclass's goClickValidatorResult lets through under the focused node of the right tree
// ("tree_right", under a blank root); "btnok" closes the dialog when the subclass's validate passes.
package kd.taxc.common.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.common.util.TreeUtils;

public abstract class AbstractOrgGroupSelectPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    private static final String TREE_LEFT = "tree_left";
    private static final String TREE_RIGHT = "tree_right";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ((TreeView) getControl(TREE_LEFT)).addTreeNodeClickListener(this);
        addClickListeners("btn_go", "btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject row : TreeUtils.getOrgLists()) {
            TreeNode node = new TreeNode(row.getString("parentid"), row.getString("id"), row.getString("name"));
            node.setLongText(row.getString("number"));
            nodes.add(node);
        }
        TreeUtils.build(getControl(TREE_LEFT), nodes, getPageCache(), false);
        ((TreeView) getControl(TREE_RIGHT)).addNode(new TreeNode(null, "", ""));
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeView left = getControl(TREE_LEFT);
        String id = (String) evt.getNodeId();
        if (left.getTreeState().getCheckedNodeIds().contains(id)) {
            left.uncheckNodes(Collections.singletonList(id));
        } else {
            left.checkNode(getRoot(TREE_LEFT).getTreeNode(id));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btn_go".equals(key)) {
            goRight();
        } else if ("btnok".equals(key) && validate()) {
            getView().close();
        }
    }

    private void goRight() {
        TreeView left = getControl(TREE_LEFT);
        TreeView right = getControl(TREE_RIGHT);
        List<String> selectIds = new ArrayList<>(left.getTreeState().getCheckedNodeIds());
        Map<String, String> refused = goClickValidatorResult(selectIds);
        if (!refused.isEmpty()) {
            getView().showErrorNotification(String.join("", refused.values()));
        }
        Map<String, Object> focus = right.getTreeState().getFocusNode();
        TreeNode parent = focus == null ? right.getRoot() : right.getRoot().getTreeNode((String) focus.get("id"));
        for (String id : selectIds) {
            TreeNode org = getRoot(TREE_LEFT).getTreeNode(id);
            if (!refused.containsKey(id) && right.getRoot().getTreeNode(id) == null) {
                TreeNode node = new TreeNode(parent.getId(), id, org.getText());
                node.setLongText(org.getLongText());
                parent.addChild(node);
            }
        }
        left.uncheckNodes(selectIds);
        right.addNode(right.getRoot());
    }

    /** The root of a tree. */
    public TreeNode getRoot(String treeKey) {
        return ((TreeView) getControl(treeKey)).getRoot();
    }

    /** The org numbers of the nodes under the node. */
    public List<String> getTreeOrg(TreeNode node) {
        return new ArrayList<>(getTreeOrgMap(node).keySet());
    }

    /** The org numbers of the nodes under the node, with their names. */
    public Map<String, String> getTreeOrgMap(TreeNode node) {
        Map<String, String> orgs = new LinkedHashMap<>();
        for (TreeNode child : TreeUtils.getSonChildrens(node, node.getChildren() == null ? new ArrayList<>() : node.getChildren())) {
            orgs.put(child.getLongText(), child.getText());
        }
        return orgs;
    }

    /** Whether the tree built may be returned (the subclass returns it to the parent). */
    public abstract boolean validate();

    /** The orgs among the selected ids that may not join the group, with the reason. */
    protected abstract Map<String, String> goClickValidatorResult(List<String> selectIds);
}
