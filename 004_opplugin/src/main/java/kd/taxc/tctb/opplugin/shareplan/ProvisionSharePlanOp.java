/*
 * Prepares the provisioning operation on share plans by naming the fields to load and the
 * validator to run. onPreparePropertys appends header fields and rule and org entry fields to the
 * load list, and onAddValidators adds a ProvisionSharePlanValidator after the base class's
 * validators.
 */
package kd.taxc.tctb.opplugin.shareplan;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class ProvisionSharePlanOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> keys = e.getFieldKeys();
		addKeys(keys);
	}

	private void addKeys(List<String> keys) {
    	keys.add("id");
    	keys.add("number");
    	keys.add("name");
    	keys.add("status");
    	keys.add("creator");
    	keys.add("modifier");
    	keys.add("enable");
    	keys.add("createtime");
    	keys.add("modifytime");
    	keys.add("masterid");
    	keys.add("ruleentity");
    	keys.add("orgentity");
    	// Entry sub-fields use the "entry.field" form, so each row's sequence and its rule or org
    	// are loaded.
    	keys.add("ruleentity.seq");
    	keys.add("ruleentity.rule");
    	keys.add("orgentity.seq");
    	keys.add("orgentity.org");
    }
	
	@Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new ProvisionSharePlanValidator());
    }
}
