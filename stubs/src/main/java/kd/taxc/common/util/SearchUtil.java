// Replacement for the tax cloud's shared module (kd.taxc.common): searching the nodes of a tree control. The nodes
// found (their ids, in the page cache's "_resultlist") are gone through with the previous/next buttons.
package kd.taxc.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public class SearchUtil {

    private static final String RESULTS = "_resultlist";
    private static final String INDEX = "_resultindex";

    /**
     * Finds the nodes whose text (or the data of these keys) contains the text (ignoring case unless asked), keeps them
     * and goes to the first: the focus goes to it and it is clicked.
     */
    public static void searchMember(String text, boolean matchCase, IFormView view, IPageCache pageCache, TreeView tree,
                                    String treeKey, List<String> dataKeys) {
        List<String> found = new ArrayList<>();
        if (tree.getRoot() != null) {
            find(tree.getRoot(), matchCase ? text : text.toLowerCase(), matchCase, dataKeys, found);
        }
        pageCache.put(RESULTS, SerializationUtils.toJsonString(found));
        pageCache.put(INDEX, "0");
        if (found.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未找到相关组织。", "SearchUtil_0", "taxc-common"));
            return;
        }
        go(tree, found.get(0));
    }

    /** Goes to the previous ("...before") or next node found. */
    public static void getLeftOrRight(IPageCache pageCache, IFormView view, String key, TreeView tree, String[] buttons, String treeKey) {
        List<String> found = SerializationUtils.fromJsonStringToList(pageCache.get(RESULTS), String.class);
        if (found.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键", "SearchUtil_1", "taxc-common"));
            return;
        }
        int index = Integer.parseInt(pageCache.get(INDEX)) + (key.equals(buttons[0]) ? -1 : 1);
        if (index < 0 || index >= found.size()) {
            view.showTipNotification(ResManager.loadKDString(index < 0 ? "已经是第一个。" : "已经是最后一个。", "SearchUtil_2", "taxc-common"));
            return;
        }
        pageCache.put(INDEX, String.valueOf(index));
        go(tree, found.get(index));
    }

    private static void go(TreeView tree, String nodeId) {
        TreeNode node = tree.getRoot().getTreeNode(nodeId);
        tree.treeNodeClick(node.getParentid(), nodeId);
    }

    private static void find(TreeNode node, String text, boolean matchCase, List<String> dataKeys, List<String> found) {
        StringBuilder content = new StringBuilder(node.getText() == null ? "" : node.getText());
        if (node.getData() instanceof Map) {
            for (String key : dataKeys) {
                content.append(' ').append(((Map<?, ?>) node.getData()).get(key));
            }
        }
        if (!node.getId().isEmpty() && (matchCase ? content.toString() : content.toString().toLowerCase()).contains(text)) {
            found.add(node.getId());
        }
        for (TreeNode child : node.getChildren() == null ? new ArrayList<TreeNode>() : node.getChildren()) {
            find(child, text, matchCase, dataKeys, found);
        }
    }
}
