/*
 * Maintains the tax parameter maintenance table. A validator rejects changes to group-controlled
 * parameters unless the record's organization is the root organization. Before the transaction,
 * each record's value is also saved as an application parameter, unless the operation carries a
 * batchimport variable. The record's paramvalue field is then replaced with display text taken
 * from the JSON map in avalibleval, keyed by the stored code or codes.
 */
package kd.taxc.tctb.opplugin.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.common.formula.utils.JsonUtils;
import kd.taxc.common.param.ParamUtil;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;

/**
 * 操作插件 申报参数维护表.
 * 
 *
 */
public class TaxParamOp extends AbstractOperationServicePlugIn {

	private static String PARAM_VALUE = "paramvalue";
	private static String AVALIBLE_VAL = "avalibleval";
	private static String PARAM_KEY = "paramkey";
	private static String MUL_VALUE = "mulvalue";
	private static String IS_MULTIPLE = "ismultiple";

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
					DynamicObject data = dataEntity.getDataEntity();
					String formID = data.getString("pagekey");
					String paramKey = data.getString("paramkey");
					if (ParamUtil.isGroupControl(formID, paramKey)) {
						// Group-controlled parameters may only be changed by the root
						// organization, and any other organization gets a fatal error.
						if (OrgUnitServiceHelper.getRootOrgId() != data.getLong("org.id")) {
							this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("此参数为集团管控参数，非根组织无法更改","TaxParamOp_0", "taxc-tctb-opplugin", new Object[0]));
						}
					}
				}
			}
		});
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		for (DynamicObject dataEntity : e.getDataEntities()) {
			// Batch imports skip injection entirely, so neither the parameter save nor the
			// paramvalue rewrite happens for them.
			if (!getOption().containsVariable("batchimport")) {
				injectData(dataEntity);
			}
		}
	}

	public void injectData(DynamicObject dataEntity) {
		Long orgid = dataEntity.getDynamicObject("org").getLong("id");
		String appid = dataEntity.getDynamicObject("group").getString("id");
		String paramKey = dataEntity.getString(PARAM_KEY);
		String paramValue = dataEntity.getString(PARAM_VALUE);
		String mulVal = dataEntity.getString(MUL_VALUE);
		String isMultiple = dataEntity.getString(IS_MULTIPLE);
		String avalibleVal = dataEntity.getString(AVALIBLE_VAL);
		// When ismultiple is "1", the comma-separated mulvalue replaces the single value as the
		// value to store.
		if (StringUtil.equalsIgnoreCase(isMultiple, "1")) {
			paramValue = mulVal;
		}
		Map<String, Object> paramKeyAndValues = new HashMap<>();
		paramKeyAndValues.put(paramKey, paramValue);
		String paramChineseValue = null;
		if (StringUtil.equalsIgnoreCase(isMultiple, "1") && EmptyCheckUtils.isNotEmpty(mulVal)) {
			// A limit of -1 keeps empty pieces, and convert then skips them; "a,,b" becomes
			// ["a","","b"].
			String[] splitedVal = mulVal.split(",", -1);
			paramChineseValue = convert(splitedVal, JsonUtils.strToMap(avalibleVal));
		} else {
			// A single value's display text is its entry in the avalibleval map.
			paramChineseValue = JsonUtils.strToMap(avalibleVal).get(paramValue);
		}
		// The raw code value is saved here, before the next line overwrites paramvalue with
		// display text, so the order must stay.
		SystemParamServiceHelper.saveAppParameter(appid, ParamUtil.getViewType(appid), orgid, 0L, paramKeyAndValues);
		dataEntity.set(PARAM_VALUE, paramChineseValue);
	}

	/**
	 * Maps each non-empty code to its display text and ends each with a full-width semicolon; with
	 * the map {a:X, b:Y}, the input ["a","","b"] gives "X；Y；".
	 */
	public String convert(String[] splitedVal, Map<String, String> avalibleVal) {
		StringBuilder vals = new StringBuilder();
		for (String val : splitedVal) {
			if(EmptyCheckUtils.isNotEmpty(val)) {
				vals.append(avalibleVal.get(val));
				vals.append('；');
			}
		}
		return vals.toString();
	}
}
