/*
 * Validates provision plans with two validators. The first runs a fixed sequence of checks on each
 * plan and stops at the first failure through continue: the tax system must be valid, the tax area
 * must belong to that system's country, and the tax type must be valid under the system. The plan
 * then must not clash with an existing plan if it is enabled, and must not repeat another row's
 * dimension key in the same batch. The second validator runs only during imports. It blocks
 * overwriting preset data in the override modes and then enforces the rules tying together the
 * per-dimension flag, the provision dimension and the business dimension entries.
 */
package kd.taxc.tctb.opplugin.baseinfo.plan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxarea.TaxcAreaDataServiceHelper;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import kd.taxc.util.TaxValidGetUtils;

/**
 * 计提方案
 **/
public class ProvistonPlanOp extends AbstractOperationServicePlugIn {

    /**
     * Tax type numbers whose plans may set the per-dimension fields. A plan of any other tax type
     * that sets any of those fields is rejected.
     */
    private static final String[] TAX_TYPE = {"007","008","009"};

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds taxsystem.countryid to the fields loaded with each plan entity.
        e.getFieldKeys().add("taxsystem.countryid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Both lookups are made once per validate call and shared by every entity in the
                // batch.
                List<Long> validTaxationsys = TaxValidGetUtils.getValidTaxationsys();
                Map<Long, DynamicObject> taxationsysMap = TaxValidGetUtils.getTaxationsysMap();
                // Collects the dimension key of every plan that reaches the last check, so that
                // duplicates within this submission are caught by the set itself.
                Set<String> uniqueSet = new HashSet<>();
                for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                    DynamicObject currobj = extendedDataEntity.getDataEntity();
                    DynamicObject taxsystem = currobj.getDynamicObject("taxsystem");
                    DynamicObject taxtype = currobj.getDynamicObject("taxtype");
                    if (!validTaxationsys.contains(taxsystem.getLong("id"))) {
                        addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("不存在可用的税收制度:%s", "ProvistonPlanOp_0", "taxc-tctb-opplugin", new Object[0]), taxsystem.get("name")));
                        continue;
                    }
                    DynamicObject taxsystemDb = taxationsysMap.get(taxsystem.getLong("id"));
                    // The area check is skipped when the system is absent from the map or has no
                    // country. In that case, only the tax type check follows.
                    if (taxsystemDb != null && taxsystemDb.getDynamicObject("countryid")!=null) {
                        DynamicObject country = taxsystemDb.getDynamicObject("countryid");
                        //调出国家地区下税收辖区
                        TaxResult<List<DynamicObject>> listTaxResult = TaxcAreaDataServiceHelper.loadTaxcAreaByCountryId(country.getLong("id"));
                        // A null result or empty data means the country has no tax areas, and the
                        // area check passes.
                        if(listTaxResult!=null && !CollectionUtils.isEmpty(listTaxResult.getData())){
                            // The plan's taxarea id is matched against each area's group id, not
                            // the area's own id. For example, areas with group ids 10 and 20
                            // accept a taxarea of id 20 and reject id 30.
                            List<Long> areaGroupIds = listTaxResult.getData().stream().map(o -> o.getLong("group.id")).collect(Collectors.toList());
                            if(!areaGroupIds.contains(currobj.getDynamicObject("taxarea").getLong("id"))){
                                addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("不存在可用的税收辖区:%s", "ProvistonPlanOp_1", "taxc-tctb-opplugin", new Object[0]), currobj.getDynamicObject("taxarea").get("name")));
                                continue;
                            }
                        }
                    }
                    List<Long> validTaxType = TaxValidGetUtils.getValidTaxType(taxsystem.getLong("id"));
                    if (!validTaxType.contains(taxtype.getLong("id"))) {
                        addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("税收制度%1$s下不存在可用的税种%2$s", "ProvistonPlanOp_2", "taxc-tctb-opplugin", new Object[0]), taxsystem.get("name"), taxtype.getString("name")));
                        continue;
                    }
                    // Only enabled plans, with enable equal to "1", are compared with stored
                    // plans. A true result from checkGroupFieldUnique is treated as a conflict.
                    if ("1".equalsIgnoreCase(currobj.getString("enable"))&&ProvisionPlanBusiness.checkGroupFieldUnique(currobj)) {
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("该税种已存在可用的计提方案", "ProvistonPlanOp_3", "taxc-tctb-opplugin", new Object[0]));
                        continue;
                    }
                    // Set.add returns false when the key was already added by an earlier row. The
                    // first row with a key passes and each later one fails. Disabled plans take
                    // part in this check too.
                    if (!uniqueSet.add(ProvisionPlanBusiness.getUniqueDimKeys(currobj))) {
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("该税种已存在可用的计提方案", "ProvistonPlanOp_3", "taxc-tctb-opplugin", new Object[0]));
                    }
                }
            }
        });

        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                Map<String, String> variables = this.getOption().getVariables();
                // The whole validator needs an importtype variable. The preset check applies only
                // to the override modes, while the dimension rules apply to any import type.
                if (variables.containsKey("importtype")) {
                    for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                        DynamicObject currobj = extendedDataEntity.getDataEntity();
                        if("override".equals(variables.get("importtype"))||"overridenew".equals(variables.get("importtype"))){
                            String number = currobj.getString("number");
                            DynamicObject dbPlan = BusinessDataServiceHelper.loadSingle("itp_proviston_plan", "systemset", new QFilter[]{new QFilter("number", "=", number)});
                            if (dbPlan != null && "1".equalsIgnoreCase(dbPlan.getString("systemset"))) {
                                addErrorMessage(extendedDataEntity, ResManager.loadKDString("系统预设的数据不允许修改", "ProvistonPlanOp_4", "taxc-tctb-opplugin", new Object[0]));
                                continue;
                            }
                        }
                        DynamicObject taxtype = currobj.getDynamicObject("taxtype");
                        Boolean isdimprovision = currobj.getBoolean("isdimprovision");
                        String provisiondimension = currobj.getString("provisiondimension");
                        DynamicObjectCollection businessdimension = currobj.getDynamicObjectCollection("businessdimension");
                        // The rules run in order and each failure skips the rest, so a plan gets
                        // at most one dimension error. For example, a plan with tax type number
                        // "001" and the per-dimension flag on is rejected here, before the
                        // required-dimension rule is reached.
                        if(taxtype!=null&&!Arrays.asList(TAX_TYPE).contains(taxtype.getString("number"))&&(isdimprovision||StringUtils.isNotBlank(provisiondimension) || !CollectionUtils.isEmpty(businessdimension))){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("仅房产税、印花税、城镇土地使用税支持录入分维度计提、计提维度、业务维度字段", "ProvistonPlanOp_10", "taxc-tctb-opplugin", new Object[0]));
                            continue;
                        }
                        // With per-dimension provision switched on, a provision dimension value
                        // must be given.
                        if(isdimprovision&&StringUtils.isBlank(provisiondimension)){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("分维度计提为是时，计提维度必填", "ProvistonPlanOp_5", "taxc-tctb-opplugin", new Object[0]));
                            continue;
                        }
                        if((!isdimprovision||isdimprovision==null)&&(StringUtils.isNotBlank(provisiondimension) || (businessdimension != null && businessdimension.size() > 0))){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("分维度计提不为是时，计提维度和业务维度不可填写", "ProvistonPlanOp_7", "taxc-tctb-opplugin", new Object[0]));
                            continue;
                        }
                        // provisiondimension is tested with contains, so it may hold several
                        // choices. When businessdimension is among them, at least one business
                        // dimension entry row is required.
                        if(isdimprovision&& !StringUtils.isBlank(provisiondimension) && provisiondimension.contains("businessdimension") && (businessdimension == null||businessdimension.size()==0)){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("计提维度选择业务维度时，业务维度必填", "ProvistonPlanOp_8", "taxc-tctb-opplugin", new Object[0]));
                            continue;
                        }
                        // In the other direction, business dimension rows are allowed only when
                        // the provision dimension includes businessdimension. This is the last
                        // rule, so no continue follows.
                        if((StringUtils.isBlank(provisiondimension) || !provisiondimension.contains("businessdimension")) && businessdimension != null&&businessdimension.size()>0){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("计提维度未选择业务维度时，业务维度不可填写", "ProvistonPlanOp_9", "taxc-tctb-opplugin", new Object[0]));

                        }

                    }
                }
            }
        });
    }

}
