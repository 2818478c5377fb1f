/*
 * Checks and then saves declaration parameter plans. Before the write, the validator rejects a
 * bill that holds any group-controlled parameter when its org rows include an org other than the
 * root org. beforeExecuteOperationTransaction then saves every parameter row as an application
 * parameter for every org row.
 */
package kd.taxc.tctb.opplugin.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.common.param.ParamUtil;

/**
 * 申报参数编制插件
 */
public class ParamPlanOp extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
					DynamicObjectCollection collection = (DynamicObjectCollection) dataEntity.getValue("paramentry");
					for (DynamicObject param : collection) {
						// The page key and the parameter key both come from the parameter
						// definition that the row refers to.
						String pageKey = param.getString("paramname.pagekey");
						String paramKey = param.getString("paramname.paramkey");
						// A row with an empty page key is never checked for group control.
						if (!EmptyCheckUtils.isEmpty(pageKey) && ParamUtil.isGroupControl(pageKey, paramKey)) {
							// Org rows are checked only once a group-controlled parameter has been
							// found.
							DynamicObjectCollection orgCollection = (DynamicObjectCollection) dataEntity
									.getValue("orgentry");
							for (DynamicObject org : orgCollection) {
								// An error is added for each non-root org row and for each
								// group-controlled parameter, so two such parameters and three
								// non-root orgs give six messages.
								if (OrgUnitServiceHelper.getRootOrgId() != org.getLong("org.id")) {
									this.addFatalErrorMessage(dataEntity,
											ResManager.loadKDString("参数中有为集团管控参数，非根组织无法更改", "ParamPlanOp_0", "taxc-tctb-opplugin", new Object[0]));
								}
							}
						}
					}
				}
			}
		});
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		for (DynamicObject dataEntity : e.getDataEntities()) {
			injectData(dataEntity);
		}
	}

	/**
	 * Saves the cross product of org rows and parameter rows: two orgs and three parameters give
	 * six save calls.
	 */
	public void injectData(DynamicObject dataEntity) {
		DynamicObjectCollection orgEntrys = dataEntity.getDynamicObjectCollection("orgentry");
		DynamicObjectCollection paramEntrys = dataEntity.getDynamicObjectCollection("paramentry");
		for (DynamicObject orgEntry : orgEntrys) {
			Long orgid = orgEntry.getLong("org.id");
			for (DynamicObject paramEntry : paramEntrys) {
				// The app id comes from the group reference of the parameter definition.
				String appid = paramEntry.getString("paramname.group.id");
				String paramKey = paramEntry.getString("paramname.paramkey");
				Map<String, Object> paramKeyAndValues = new HashMap<>();
				// When the parameter key is null, the map stays empty, but the save call still
				// runs.
				if (paramKey != null) {
					paramKeyAndValues.put(paramKey, ParamUtil.getParamValue(paramEntry));
				}
				SystemParamServiceHelper.saveAppParameter(appid, ParamUtil.getViewType(appid), orgid, 0L,
						paramKeyAndValues);
			}
		}
	}
}
