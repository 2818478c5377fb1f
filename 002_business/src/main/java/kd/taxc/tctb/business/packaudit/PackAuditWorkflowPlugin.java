/*
 * Workflow condition that passes unless pack audit is switched on and the document's organization
 * already has a pack audit task. It loads the document by business key, reads the org field mapped
 * from the entity number, and checks tasks for that single org.
 */
package kd.taxc.tctb.business.packaudit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.taxc.enums.PackAuditCheckEnum;

public class PackAuditWorkflowPlugin implements IWorkflowPlugin {
    @Override
    public boolean hasTrueCondition(AgentExecution execution) {
        String businessKey = execution.getBusinessKey();
        String entityNumber = execution.getEntityNumber();
        // Without a business key or entity number the document cannot be loaded, so the condition
        // counts as met.
        if (businessKey == null || entityNumber == null) {
            return true;
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
        boolean isPackAudit = PackAuditTaskBusiness.isPackAudit();
        if (!isPackAudit) {
            return true;
        }
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(dynamicObject.getLong(getOrgField(entityNumber)));

        // 组织已有打包整体校验任务时不满足条件
        DynamicObject[] objects = PackAuditTaskBusiness.queryPackAuditTaskByOrgIds(orgIds);
        if (objects.length > 0) {
            return false;
        }
        return true;
    }

    /**
     * Protected so subclasses can read the org from another field; the default looks the field
     * name up by entity number.
     */
    protected String getOrgField(String entityNumber) {
        return PackAuditCheckEnum.EntityOrgEnum.getEnum(entityNumber).getOrg();
    }
}
