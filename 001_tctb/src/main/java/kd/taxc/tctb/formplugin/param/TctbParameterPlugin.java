/*
 * Guards changes to the bdaudittype setting. Switching it to "1" is refused while any pack-audit
 * task exists: the user sees one detail line per task with org number and name, and the field is
 * reverted to its old value. Any other value only shows a tip. Nothing runs when the page-cache
 * check in PropertyChangeHelper reports that change handling is stopped.
 */
package kd.taxc.tctb.formplugin.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageTypes;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctb.business.packaudit.PackAuditTaskBusiness;
import kd.taxc.tctb.formplugin.util.PropertyChangeHelper;

public class TctbParameterPlugin extends AbstractFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Returns early when the helper's page-cache check says to stop, before any field is
        // examined.
        if (PropertyChangeHelper.isStopPropertyChange(this.getPageCache())){
            return;
        }
        String key = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        if ("bdaudittype".equalsIgnoreCase(key)) {
            // Reads the new value from the data entity, not from the change set.
            String value = this.getModel().getDataEntity().getString("bdaudittype");
            if ("1".equalsIgnoreCase(value)) {
            	 // Queried with a null org list; any result at all blocks the switch.
            	 DynamicObject[] tasks = PackAuditTaskBusiness.queryPackAuditTaskByOrgIds(null);
                 if (tasks.length > 0) {
                     String message = ResManager.loadKDString("税务工作台存在未完成的配置任务，无法切换。请完成税务工作台配置任务后，再进行切换。", "TctbParameterPlugin_0", "taxc-tctb-formplugin", new Object[0]);
                     StringBuilder detailMsg = new StringBuilder();
                     for (DynamicObject task : tasks) {
                         // Each task adds one line, its org number and org name, to the detail
                         // text.
                         detailMsg.append(String.format(ResManager.loadKDString("%1$s   %2$s", "TctbParameterPlugin_1", "taxc-tctb-formplugin", new Object[0]), task.getString("org.number"), task.getString("org.name"))).append("\r\n");
                     }
                     this.getView().showMessage(message, detailMsg.toString(), MessageTypes.Default);
                     // Restores the old value taken from the first change-set entry.
                     PropertyChangeHelper.revertValue(this.getModel(), this.getPageCache(), valueSet[0].getOldValue(), "bdaudittype");
                 }
            } else {
            	// Any value other than "1" is accepted without a task check and only shows a tip.
            	String message = ResManager.loadKDString("切换打包审批后，新增的税务组织可以通过税务工作台的配置任务实现打包审批，系统现存的税务组织不适用打包审批。", "TctbParameterPlugin_2", "taxc-tctb-formplugin", new Object[0]);
                this.getView().showTipNotification(message);
            }
        }
    }
}
