/*
 * Adds the org field mapped to the current bill type to the loaded properties and registers a
 * PackAuditCheckValidator, which checks the bill during the operation.
 */
package kd.taxc.tctb.opplugin.packaudit;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.taxc.enums.PackAuditCheckEnum;

/**
 * 传递数据装载
 * 
 *
 */
public class PackAuditCheckOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// When no bill type is known, no extra field is added.
		if(billEntityType!=null){
			e.getFieldKeys().add(PackAuditCheckEnum.EntityOrgEnum.getEnum(billEntityType.getName()).getOrg());
		}
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new PackAuditCheckValidator());
	}


}
