/*
 * Validates provision share plans, each pairing provision plans (rule rows) with tax organisations
 * (org rows). Lookups for the whole batch are built once in validate. These are a map of stored
 * provision plans, a map of organisations returned by the taxpayer organisation query, and a
 * comparison list that combines the batch with stored plans for the same organisations. Each
 * entity then runs three checks in order: rule enablement, organisation presence and dimension
 * uniqueness. Each check returns on its first failure, so an entity gets at most one error
 * message.
 */
package kd.taxc.tctb.opplugin.shareplan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

import org.apache.commons.collections4.CollectionUtils;

public class ProvisionSharePlanValidator extends AbstractValidator {
	
	@Override
	public void validate() {
		// Unwraps the batch so the three lookups below are each loaded once for all entities
		// rather than once per entity.
		List<DynamicObject> objs = Stream.of(this.dataEntities).map(v -> v.getDataEntity()).collect(Collectors.toList());
		Map<Long, DynamicObject> orgMap = getOrgMap(objs);
		Map<Long, DynamicObject> ruleMap = getRuleMap(objs);
		List<DynamicObject> allObjs = getAllObjs(objs);
		
		for(ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject currentObj = dataEntity.getDataEntity();
			// 每一步校验失败即停止后续校验
			boolean checkRuleVolid = checkRuleEntityVolid(currentObj, dataEntity, ruleMap);
			boolean checkOrgVolid = checkRuleVolid && checkOrgEntityVolid(currentObj, dataEntity, orgMap);
			if(checkRuleVolid && checkOrgVolid) {
				checkGroupFieldUnique(currentObj, dataEntity, allObjs);
			}
		}
	}
	
    /**
     * Walks rule rows in order and reports only the first stored plan whose enable value is not
     * "1", citing its number. A row with no rule, or a rule id absent from ruleMap, passes here.
     */
    protected boolean checkRuleEntityVolid(DynamicObject currentObj, ExtendedDataEntity dataEntity, Map<Long, DynamicObject> ruleMap) {
		DynamicObjectCollection ruleEntity = currentObj.getDynamicObjectCollection("ruleentity");
		
		DynamicObject rule = null;
		DynamicObject dbRule = null;
		for(DynamicObject entry : ruleEntity) {
			rule = entry.getDynamicObject("rule");
			if(rule != null) {
				dbRule = ruleMap.get(rule.getLong("id"));
				if(dbRule != null && !StringUtil.equalsIgnoreCase(dbRule.getString("enable"), "1")) {
					super.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("不存在可用的计提方案:%s", "ProvisionSharePlanValidator_0", "taxc-tctb-opplugin", new Object[0]), dbRule.get("number")));
					return false;
				}
			}
		}
		
		return true;
	}

    /**
     * Fails on the first org row whose id is not among those returned by the taxpayer organisation
     * query in getOrgMap. Rows with no org are skipped, and an empty org entry passes.
     */
    protected boolean checkOrgEntityVolid(DynamicObject currentObj, ExtendedDataEntity dataEntity, Map<Long, DynamicObject> orgMap) {
    	DynamicObjectCollection orgEntity = currentObj.getDynamicObjectCollection("orgentity");
    	
    	DynamicObject dbOrg = null;
    	DynamicObject org = null;
    	for(DynamicObject orgEntry : orgEntity) {
    		org = orgEntry.getDynamicObject("org");
    		if(org != null) {
    			dbOrg = orgMap.get(org.getLong("id"));
    			if(dbOrg == null) {
    				super.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("组织不可用或不存在。", "ProvisionSharePlanValidator_1", "taxc-tctb-opplugin", new Object[0])));
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    protected boolean checkGroupFieldUnique(DynamicObject currentObj, ExtendedDataEntity dataEntity, List<DynamicObject> allObjs) {
    	// Groups this plan's own rules by the dimension key from ProvisionPlanBusiness.getDimKey,
    	// so two rules on the same key inside one plan are caught before comparing with other
    	// plans.
    	Map<String, List<DynamicObject>> currentRuleMap = currentObj.getDynamicObjectCollection("ruleentity").stream()  
    			.filter(v -> v.getDynamicObject("rule") != null).map(v -> v.getDynamicObject("rule")).collect(Collectors.groupingBy(rule -> ProvisionPlanBusiness.getDimKey(rule)));
    	
    	for (Map.Entry<String, List<DynamicObject>> entry : currentRuleMap.entrySet()) {
    		List<DynamicObject> rules = currentRuleMap.get(entry.getKey());
    		// A TreeSet ordered by number drops repeats of a number, so the same rule listed twice
    		// collapses to one entry; more than one remaining entry means distinct plans share a
    		// key. For example, rules P02 and P01 on one key give [P01, P02], and the message
    		// cites P01, the smallest number.
    		List<DynamicObject> list = rules.stream().collect(Collectors.collectingAndThen(Collectors
    				.toCollection(() -> new TreeSet<>(Comparator.comparing(v -> v.getString("number")))), ArrayList::new));
    		if (CollectionUtils.isNotEmpty(list) && list.size() > 1) {
    			String ruleNumber = list.get(0).getString("number");
    			super.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("不能存在与计提方案%s相同的税收制度、税种、税种辖区的计提方案共享给同一个税务组织，请修改。", "ProvisionSharePlanValidator_2", "taxc-tctb-opplugin", new Object[0]), ruleNumber));
    			return false;
    		}
    	}
    	
    	// Compares against every plan in the batch or store, skipping the current plan itself,
    	// which is matched by id compared as a string.
    	for(DynamicObject obj : allObjs) {
    		if(StringUtil.equalsIgnoreCase(obj.getString("id"), currentObj.getString("id"))) {
    			continue;
    		}
    		
    		List<DynamicObject> orgs = getSameOrgs(currentObj, obj);
    		// A conflict needs both a shared organisation and a shared dimension key; sharing only
    		// one of them passes.
    		if(orgs.size() > 0) {
    			List<DynamicObject> rules = getSameDimRules(currentObj, obj);
    			if(rules.size() > 0) {
    				String orgName = orgs.stream().map(v -> v.getString("name")).collect(Collectors.joining("、"));
    				// getSameDimRules returns rules from both plans, so distinct keeps a plan
    				// number from appearing twice when both plans hold the same rule.
    				String ruleNumber = rules.stream().map(v -> v.getString("number")).distinct().collect(Collectors.joining("、"));
    				super.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("税务组织%1$s不能同时分配计提方案%2$s。", "ProvisionSharePlanValidator_3", "taxc-tctb-opplugin", new Object[0]), orgName, ruleNumber));
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    // 获取相同的共享组织
    protected List<DynamicObject> getSameOrgs(DynamicObject currentObj, DynamicObject obj) {
    	Map<Long, List<DynamicObject>> currentOrgMap = currentObj.getDynamicObjectCollection("orgentity").stream()  
    			.filter(v -> v.getDynamicObject("org") != null)
    			.map(v -> v.getDynamicObject("org"))
    			.collect(Collectors.groupingBy(org -> org.getLong("id")));
    	
    	Map<Long, List<DynamicObject>> orgMap = obj.getDynamicObjectCollection("orgentity").stream()  
    			.filter(v -> v.getDynamicObject("org") != null)
    			.map(v -> v.getDynamicObject("org"))
    			.collect(Collectors.groupingBy(org -> org.getLong("id")));
    	
    	List<DynamicObject> sameOrgs = new ArrayList<>(10);
    	// Keeps every org object the current plan lists under an id the other plan also lists, so
    	// an organisation repeated in the current plan is added once per row.
    	for (Map.Entry<Long, List<DynamicObject>> entry : currentOrgMap.entrySet()) {
    		if(!CollectionUtils.isEmpty(currentOrgMap.get(entry.getKey())) && !CollectionUtils.isEmpty(orgMap.get(entry.getKey()))) {
    			sameOrgs.addAll(currentOrgMap.get(entry.getKey()));
    		}
    	}
    	
    	return sameOrgs;
    }
    
    // 获取相同税种辖区的字段列表
    protected List<DynamicObject> getSameDimRules(DynamicObject currentObj, DynamicObject obj) {
    	Map<String, List<DynamicObject>> currentRuleMap = currentObj.getDynamicObjectCollection("ruleentity").stream()  
    			.filter(v -> v.getDynamicObject("rule") != null).map(v -> v.getDynamicObject("rule"))
    			.collect(Collectors.groupingBy(rule -> ProvisionPlanBusiness.getDimKey(rule)));
    	
    	Map<String, List<DynamicObject>> ruleMap = obj.getDynamicObjectCollection("ruleentity").stream()  
    			.filter(v -> v.getDynamicObject("rule") != null).map(v -> v.getDynamicObject("rule"))
    			.collect(Collectors.groupingBy(rule -> ProvisionPlanBusiness.getDimKey(rule)));
    	
    	List<DynamicObject> sameDimObjs = new ArrayList<>(10);
    	// For each dimension key present in both plans, rules from both sides are added, so the
    	// result mixes the current plan's and the other plan's rules for that key.
    	for (Map.Entry<String, List<DynamicObject>> entry : currentRuleMap.entrySet()) {
    		if(!CollectionUtils.isEmpty(currentRuleMap.get(entry.getKey())) && !CollectionUtils.isEmpty(ruleMap.get(entry.getKey()))) {
    			sameDimObjs.addAll(currentRuleMap.get(entry.getKey()));
    			sameDimObjs.addAll(ruleMap.get(entry.getKey()));
    		}
    	}
    	
    	return sameDimObjs;
    }
    
    protected Map<Long, DynamicObject> getRuleMap(List<DynamicObject> objs) {
    	// Reads rule.id straight off each row, so the same id may appear several times across
    	// entities.
    	List<Long> ruleIds = objs.stream().flatMap(v -> v.getDynamicObjectCollection("ruleentity").stream())
    			.filter(entry -> entry.getDynamicObject("rule") != null)
    			.map(entry -> entry.getLong("rule.id")).collect(Collectors.toList());
    	
    	DynamicObject[] rules = ProvisionPlanBusiness.queryProvisionPlanByIds(ruleIds);
    	// Keyed by stored plan id. Ids the query does not return are simply absent, which
    	// checkRuleEntityVolid treats as passing.
    	return Stream.of(rules).collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
    }
    
    protected Map<Long, DynamicObject> getOrgMap(List<DynamicObject> objs) {
    	List<Long> orgIds = objs.stream().flatMap(v -> v.getDynamicObjectCollection("orgentity").stream())
    			.filter(entry -> entry.getDynamicObject("org") != null)
    			.map(entry -> entry.getLong("org.id")).collect(Collectors.toList());
    	
    	List<DynamicObject> orgs = ProvisionSharePlanBusiness.queryTaxcOrgByOrgIdAndIsTaxpayer(orgIds);
    	// Holds whatever the taxpayer organisation query returns; an id missing here makes
    	// checkOrgEntityVolid fail.
    	return orgs.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
    }
    
    protected List<DynamicObject> getAllObjs(List<DynamicObject> objs) {
    	List<Long> orgIds = objs.stream().flatMap(v -> v.getDynamicObjectCollection("orgentity").stream())
    			.filter(entry -> entry.getDynamicObject("org") != null)
    			.map(entry -> entry.getLong("org.id")).collect(Collectors.toList());
    	
    	// Loads stored share plans for the same organisation ids, the only stored plans that can
    	// conflict through a shared organisation.
    	DynamicObject[] dbObjs = ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIds(orgIds);
    	
    	List<DynamicObject> newObjs = new ArrayList<>(10);
    	newObjs.addAll(objs);
    	
    	// Batch entities take the place of stored copies with the same id, so the uniqueness check
    	// sees the values being saved rather than the stored ones.
    	Map<Long, DynamicObject> objMap = objs.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
    	List<DynamicObject> newDbObjs =  Stream.of(dbObjs).filter(obj -> !objMap.containsKey(obj.getLong("id"))).collect(Collectors.toList());
    	newObjs.addAll(newDbObjs);
    	
    	return newObjs;
    }
}
