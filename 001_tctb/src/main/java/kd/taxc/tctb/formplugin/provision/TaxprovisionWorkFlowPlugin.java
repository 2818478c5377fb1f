/*
 * Workflow hook that sends the workflow's business key, parsed as a long id, through the
 * tax-provision message sender under the lowercase audit event name.
 */
package kd.taxc.tctb.formplugin.provision;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.taxc.bdtaxr.common.mq.DeclareMQEvent;
import kd.taxc.tctb.business.provision.TaxprovisionTaxesBusiness;

public class TaxprovisionWorkFlowPlugin implements IWorkflowPlugin {
    @Override
    public void notify(AgentExecution execution) {
        // A non-numeric key makes Long.parseLong throw before any message is sent.
        String pkId = execution.getBusinessKey();
        TaxprovisionTaxesBusiness.sendMessage(new Object[]{Long.parseLong(pkId)}, DeclareMQEvent.AUDIT.name().toLowerCase());
    }
}
