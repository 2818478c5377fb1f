// Replacement for the tax cloud's shared module (kd.taxc.common): the base of a form that shows the records of its
// entity as a tree (control "treeview", by their "parent") beside the record: a click on a node shows that record.
package kd.taxc.common.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.common.util.TreeUtils;

public class AbstractTreePlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    protected static final String TREE = "treeview";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView tree = getControl(TREE);
        if (tree != null) {
            tree.addTreeNodeClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        TreeView tree = getControl(TREE);
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(entity(), "id,number,name,parent", new QFilter[0])) {
            DynamicObject parent = record.getDynamicObject("parent");
            nodes.add(new TreeNode(parent == null ? null : parent.getString("id"), record.getString("id"), record.getString("name")));
        }
        TreeUtils.build(tree, nodes, getPageCache(), false);
    }

    /** A click on a node shows its record: the model takes the record's values. */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(evt.getNodeId(), entity());
        if (record != null) {
            for (Map.Entry<String, Object> value : record.getValues().entrySet()) {
                getModel().setValue(value.getKey(), value.getValue());
            }
            getModel().setDataChanged(false);
        }
    }

    private String entity() {
        return getModel().getDataEntityType().getName();
    }
}
