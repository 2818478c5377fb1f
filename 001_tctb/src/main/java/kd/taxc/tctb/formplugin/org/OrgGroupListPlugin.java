/*
 * Guards the enable and disable operations of an organization-group list. Before either runs, it
 * collects the primary keys of the selected rows and queries tctb_org_group_latest for those ids.
 * It cancels the operation when any returned row already has the target status, or when the query
 * returns nothing. The two branches differ only in the status value and the message: enable checks
 * "2" and disable checks "3".
 */
package kd.taxc.tctb.formplugin.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织分组列表插件
 *
 */
public class OrgGroupListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // The operation type string picks the branch, and any other operation type passes through
        // with no check.
        if ("enable".equals(operate.getType())) {
            ListSelectedRowCollection collection = ((IListView) this.getView()).getSelectedRows();
            //选中行主键列表
            List<Object> pks = new ArrayList<Object>();
            for (ListSelectedRow rowObj : collection) {
                pks.add(rowObj.getPrimaryKeyValue());
            }
            // Only the selected ids are queried, so the status check covers exactly the rows the
            // user picked.
            QFilter pkFilter = new QFilter("id", "in", pks);
            String fields = "id,status,taxtype,number,name,orgrow.orgid as orgid,orgrow.orgcode as orgcode,orgrow.orgname as orgname";

            DynamicObjectCollection currentGroup = QueryServiceHelper.query("tctb_org_group_latest", fields,
                    new QFilter[]{pkFilter});
            if(currentGroup != null && !currentGroup.isEmpty()) {
                // The stream scans every returned row for status "2". Falling back to the first
                // row just means that when no row matches, the check below fails and enabling goes
                // ahead. For example, rows with statuses "1" and "2" yield the "2" row and cancel
                // the operation.
                DynamicObject group = currentGroup.stream().filter(row -> "2".equals(row.getString("status"))).findFirst().orElse(currentGroup.get(0));
                if ("2".equals(group.getString("status"))) {
                    //中止操作
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("数据已启用。", "OrgGroupListPlugin_0",
                            "taxc-tctb-formplugin", new Object[0]));
                    return;
                }
            } else {
                //中止操作
                args.setCancel(true);
            }
        } else if ("disable".equals(operate.getType())) {
            ListSelectedRowCollection collection = ((IListView) this.getView()).getSelectedRows();
            //选中行主键列表
            List<Object> pks = new ArrayList<Object>();
            for (ListSelectedRow rowObj : collection) {
                pks.add(rowObj.getPrimaryKeyValue());
            }
            QFilter pkFilter = new QFilter("id", "in", pks);
            String fields = "id,status,taxtype,number,name,orgrow.orgid as orgid,orgrow.orgcode as orgcode,orgrow.orgname as orgname";

            DynamicObjectCollection currentGroup = QueryServiceHelper.query("tctb_org_group_latest", fields,
                    new QFilter[]{pkFilter});
            if(currentGroup != null && !currentGroup.isEmpty()) {
                // This mirrors the enable check: any returned row with status "3" cancels
                // disabling for the whole selection.
                DynamicObject group = currentGroup.stream().filter(row -> "3".equals(row.getString("status"))).findFirst().orElse(currentGroup.get(0));
                if ("3".equals(group.getString("status"))) {
                    //中止操作
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("数据已禁用。", "OrgGroupListPlugin_1",
                            "taxc-tctb-formplugin", new Object[0]));
                    return;
                }
            } else {
                //中止操作
                args.setCancel(true);
            }
        }
    }
}
