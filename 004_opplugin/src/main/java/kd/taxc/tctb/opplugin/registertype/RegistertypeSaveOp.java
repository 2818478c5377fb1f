/*
 * Adds a save-time validator that checks each register-type record's linked taxation system
 * against its enabled flag and its validity window, measured from the current time. The two checks
 * run independently, so one record can receive both fatal errors, and either error blocks the
 * save.
 */
package kd.taxc.tctb.opplugin.registertype;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public class RegistertypeSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : this.dataEntities) {
					DynamicObject registertypeObject = dataEntity.getDataEntity();
					// 税收体制基础信息是否被禁用
					String enable = registertypeObject.getString("taxationsys.enable");
					Date currentDate = new Date();
					
					Date expdate = registertypeObject.getDate("taxationsys.expdate");
					Date activedate = registertypeObject.getDate("taxationsys.activedate");
					
					// Any value other than "1" (compared ignoring case), null included, is treated
					// as disabled.
					if(!"1".equalsIgnoreCase(enable)) {
						this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("税收制度已被禁用。", "RegistertypeSaveOp_0", "taxc-tctb-opplugin", new Object[0]));
					}
					
					// A null expiry date leaves the window open-ended; for example, an activation
					// date of yesterday with no expiry passes.
					if(activedate.after(currentDate) || (expdate != null && expdate.before(currentDate)) ) {
						this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("税收制度不在有效期内。", "RegistertypeSaveOp_1", "taxc-tctb-opplugin", new Object[0]));
					}
				}
			}
		});
	}
}
