// Replacement for the tax cloud's shared module (kd.taxc.common): the tax org tree's rows, read from the store, and
// the tree control built from them (nodes found, checked, expanded).
package kd.taxc.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeUtils {

    /** Status of a tree row whose tax org is enabled / disabled (as the tax info list shows them). */
    private static final String NORMAL = "2";
    private static final String FORBIDDEN = "3";

    /**
     * The tax orgs (bastax_taxorg) as tree rows, by org number: id (the org's id), number, name, parentid
     * (the parent org's id) and status ("3" when the tax org is disabled, status "0", else "2").
     */
    public static DynamicObjectCollection getOrgLists() {
        DynamicObjectCollection rows = QueryServiceHelper.query("bastax_taxorg",
                "org.id as id,org.number as number,org.name as name,org.parent as parentid,status", null, "org.number");
        for (DynamicObject row : rows) {
            row.set("status", "0".equals(row.getString("status")) ? FORBIDDEN : NORMAL);
        }
        return rows;
    }

    /** The tree rows of the orgs the user has permission in (all when the result says so), enabled ones only if asked. */
    public static DynamicObjectCollection queryOrgListHasPermission(HasPermOrgResult result, boolean enabledOnly) {
        DynamicObjectCollection rows = getOrgLists();
        rows.removeIf(row -> enabledOnly && FORBIDDEN.equals(row.getString("status"))
                || !result.hasAllOrgPerm() && !result.getHasPermOrgs().contains(row.getLong("id")));
        return rows;
    }

    /** A condition on a tree row's field: the field and the value it must have. */
    public static Map<String, String> convertParam(String field, String value) {
        Map<String, String> condition = new HashMap<>();
        condition.put(field, value);
        return condition;
    }

    /** The tree rows for which every condition holds. */
    public static DynamicObjectCollection queryOrgListByCondition(Map<String, String> condition) {
        DynamicObjectCollection rows = getOrgLists();
        rows.removeIf(row -> condition.entrySet().stream().anyMatch(c -> !c.getValue().equals(row.getString(c.getKey()))));
        return rows;
    }

    /** Builds the tree from the nodes by their parent ids: one top node is the root, several hang on a blank root. */
    public static void build(TreeView tree, List<TreeNode> nodes, IPageCache pageCache, boolean expandAll) {
        Map<String, TreeNode> byId = new LinkedHashMap<>();
        nodes.forEach(node -> byId.put(node.getId(), node));
        List<TreeNode> tops = new ArrayList<>();
        for (TreeNode node : nodes) {
            TreeNode parent = byId.get(node.getParentid());
            if (parent == null || parent == node) {
                tops.add(node);
            } else {
                parent.addChild(node);
            }
        }
        TreeNode root = tops.size() == 1 ? tops.get(0) : new TreeNode(null, "", "");
        if (tops.size() != 1) {
            tops.forEach(root::addChild);
        }
        tree.deleteAllNodes();
        tree.addNode(root);
    }

    /** Shows the tree expanded to the level. */
    public static void expand(TreeView tree, IPageCache pageCache, int level) {
        if (tree.getRoot() != null) {
            tree.expand(tree.getRoot().getId());
        }
    }

    public static TreeNode getTreeNode(IPageCache pageCache, TreeView tree, String nodeId) {
        return tree.getRoot() == null ? null : tree.getRoot().getTreeNode(nodeId);
    }

    /** Checks the node: the focus goes to it, and it is clicked. */
    public static void checkNode(IPageCache pageCache, TreeView tree, String nodeId) {
        TreeNode node = getTreeNode(pageCache, tree, nodeId);
        if (node != null) {
            tree.treeNodeClick(node.getParentid(), node.getId());
        }
    }

    /** Checks the first org of the tree. */
    public static void checkFirstNode(IPageCache pageCache, TreeView tree) {
        TreeNode root = tree.getRoot();
        if (root != null) {
            boolean blank = root.getId().isEmpty() && root.getChildren() != null && !root.getChildren().isEmpty();
            checkNode(pageCache, tree, blank ? root.getChildren().get(0).getId() : root.getId());
        }
    }

    /** Every descendant of the node (the children given and theirs). */
    public static List<TreeNode> getSonChildrens(TreeNode node, List<TreeNode> children) {
        List<TreeNode> all = new ArrayList<>();
        for (TreeNode child : children) {
            all.add(child);
            if (child.getChildren() != null) {
                all.addAll(getSonChildrens(child, child.getChildren()));
            }
        }
        return all;
    }
}
