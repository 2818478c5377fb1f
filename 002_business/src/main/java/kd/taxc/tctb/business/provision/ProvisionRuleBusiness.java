package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleQueryDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleResultDto;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleFetchService;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleServiceFactory;
import kd.taxc.tctb.business.shareplan.jtgz.ProvisionRuleSharePlanBusiness;

/**
 * 计提规则服务
 * 
 */
public class ProvisionRuleBusiness {

	private final static Log logger = LogFactory.getLog(ProvisionRuleBusiness.class);

	/**
	 * 获取组织+税种+报表模板类型+征收系统，关联的计提规则
	 * 
	 * @param queryDtos
	 *            组织+主税种+报表模板类型+征收系统
	 * @return
	 */
	public static List<ProvisionRuleResultDto> getProvisionRules(List<ProvisionRuleQueryDto> queryDtos) {

		// The sets drop repeated values, and an empty input yields an empty result list.
		Set<Long> orgIds = new HashSet<>(10);
		Set<Long> taxtypes = new HashSet<>(10);
		Set<String> templateTypes = new HashSet<>(10);
		Set<Long> taxationsysIds = new HashSet<>(10);
		for (ProvisionRuleQueryDto queryDto : queryDtos) {
			orgIds.add(queryDto.getOrgId());
			taxtypes.add(queryDto.getTaxtype());
			templateTypes.add(queryDto.getTemplateType());
			taxationsysIds.add(queryDto.getTaxationsysId());
		}

		// A single query covers the union of every org, tax type, template type and taxation
		// system. It can therefore return rows for combinations no DTO asked for, which the
		// per-DTO filter below removes.
		DataSet sharePlanDataSet = ProvisionRuleSharePlanBusiness.queryProvisionRuleSharePlanByDims(orgIds, taxtypes,
				templateTypes, taxationsysIds);

		List<ProvisionRuleResultDto> result = new ArrayList<>(10);
		ProvisionRuleResultDto resultDto = null;
		// One result per query DTO, in input order, even when no rule matches and ruleIds stays
		// empty.
		for (ProvisionRuleQueryDto queryDto : queryDtos) {
			resultDto = new ProvisionRuleResultDto(queryDto);
			result.add(resultDto);
			// DataSet iteration consumes its rows, so each query DTO filters its own copy of the
			// shared query result. The try block closes each copy, and the original is closed
			// after the loop.
			try (DataSet dataSetCopy = sharePlanDataSet.copy()) {
				DataSet dataSet = dataSetCopy.filter(getSharePlanFilter(queryDto).toString());
				Row row = null;
				while (dataSet.hasNext()) {
					row = dataSet.next();
					resultDto.getRuleIds().add(row.getLong("ruleentity.rule.id"));
				}
			}
		}
		sharePlanDataSet.close();

		return result;
	}

	// 计提规则共享计划查询条件
	private static QFilter getSharePlanFilter(ProvisionRuleQueryDto queryDto) {
		QFilter qfilter = new QFilter("orgentity.org.id", "=", queryDto.getOrgId());
		qfilter.and(new QFilter("ruleentity.rule.provistonitem.taxtype.id", "=", queryDto.getTaxtype()));
		qfilter.and(new QFilter("ruleentity.rule.reporttype.fbasedataid.id", "=", queryDto.getTemplateType()));
		qfilter.and(new QFilter("ruleentity.rule.provistonitem.taxsystem.id", "=", queryDto.getTaxationsysId()));
		return qfilter;
	}

	/**
	 * 按计提规则取数，获取计提金额
	 * 
	 * @param fetchDtos
	 *            取数参数
	 * @return
	 */
	public static List<ProvisionRuleAmountDto> getProvisionRuleAmount(List<ProvisionRuleFetchDto> fetchDtos) {
		ProvisionRuleFetchService service = ProvisionRuleServiceFactory.getFetchService();
		return service.doProcess(fetchDtos);
	}

	/**
	 * 根据id查询计提规则
	 * 
	 * @param ids
	 *            计提规则id
	 * @return
	 */
	public static DynamicObject[] queryProvisionRuleByIds(List<Long> ids) {
		return ProvisionRuleDao.queryProvisionRuleByIds(ids,
				"id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,org,entryentity,ruletype,rulepurpose,issystem,provistonitem,datasource,generatecondition,remark,filterjson,filterjson_tag,taxtype,entryentity.seq,entryentity.bizname,entryentity.table,entryentity.absolute,entryentity.datatype,entryentity.datadirection,"
						+ "entryentity.filtercondition,entryentity.advancedconf,entryentity.conditionjson,entryentity.advancedconfjson,entryentity.vatrate,entryentity.basedatatype,"
						+ "entryentity.amountfield,entryentity.datasourcetext,entryentity.composite,entryentity.compositejson,entryentity.compositejson_tag,provistonitem.taxtype");
	}

	/**
	 * 将计提规则添加到指定的共享计划并保存
	 * 
	 * @param sharePlanIds
	 *            共享计划id
	 * @param ids
	 *            计提规则id
	 * @return
	 */
	public static OperationResult specifiedSharing(List<Long> sharePlanIds, List<Long> ids) {
		DynamicObject[] shardingPlans = ProvisionRuleSharePlanBusiness.queryProvisionRuleSharePlanByIds(sharePlanIds);
		DynamicObject[] rules = queryProvisionRuleByIds(ids);
		// Every rule is appended to every plan without checking for existing entries, so a rule
		// already in a plan gets a second row.
		Stream.of(shardingPlans).forEach(shardingPlan -> {
			DynamicObjectCollection ruleCollection = shardingPlan.getDynamicObjectCollection("ruleentity");
			Stream.of(rules).forEach(rule -> {
				DynamicObject ruleRow = ruleCollection.addNew();
				// The row is already counted after addNew, so seq is its zero-based position. For
				// example, a plan with 3 existing rows gives the new row seq 3.
				ruleRow.set("seq", ruleCollection.size() - 1);
				ruleRow.set("rule", rule);
			});
		});

		// All plans are saved in one save operation, and its result is returned as is.
		return OperationServiceHelper.executeOperate("save",
				"tctb_jtgz_shareplan", shardingPlans, OperateOption.create());
	}

	
	/**
	 * The key is the provision item id read as a string.
	 */
	public static String getDimKey(DynamicObject rule) {
		return rule.getString("provistonitem.id");
	}
}
