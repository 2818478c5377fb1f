/*
 * Computes provision rule fetch amounts in batches. getValue splits the requests into batches of
 * eight, and executor handles one batch. For each batch, executor loads the referenced rules in
 * one query, calculates an amount for each request whose rule was found, and returns one amount
 * DTO per request.
 */
package kd.taxc.tctb.business.provision.fetchdata.task;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.common.threadpools.Task;
import kd.taxc.tctb.business.provision.ProvisionRuleBusiness;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleServiceFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 
 * 计提规则执行提数任务
 *
 */
public class ProvisionRuleFetchTask extends Task{

	private static Log logger = LogFactory.getLog(ProvisionRuleFetchTask.class);

	/**
	 * Batch size for getValue; for example, 20 requests yield batches of 8, 8 and 4.
	 */
	private int batchSize = 8;
	
	private List<ProvisionRuleFetchDto> paramDtos;
	
	public ProvisionRuleFetchTask(List<ProvisionRuleFetchDto> paramDtos) {
		this.paramDtos = paramDtos;
	}
	
	@Override
	public List<List<ProvisionRuleFetchDto>> getValue() {
		// Lists.partition returns consecutive sublists of paramDtos, and only the last one can be
		// shorter than batchSize.
		return Lists.partition(paramDtos, batchSize);
	}

	@Override
	public Object executor(Object resolveObj) {
		List<ProvisionRuleAmountDto> calculateResult = new ArrayList<>(10);
		// Input that is not a List yields an empty result list.
		if (resolveObj instanceof List<?>) {
			List<ProvisionRuleFetchDto> fetchList = (List<ProvisionRuleFetchDto>) resolveObj;
			
			Long startTime = System.currentTimeMillis();
			logger.info("{}执行计提规则取数的条数:{}",this.getClass().getName(), fetchList.size());
			logger.info("{}执行计提规则取数的开始时间:{}",this.getClass().getName(), System.currentTimeMillis());
			
			// Requests with an empty rule id are left out of the query, but they still get an
			// amount DTO below.
			List<Long> ruleIds = fetchList.stream().filter(v->ObjectUtils.isNotEmpty(v.getRuleId())).map(ProvisionRuleFetchDto::getRuleId).collect(Collectors.toList());
			DynamicObject[] ruleColl = ProvisionRuleBusiness.queryProvisionRuleByIds(ruleIds);
			Map<Long, DynamicObject> ruleMap = Stream.of(ruleColl).collect(Collectors.toMap(k->k.getLong("id"), v->v));
			DynamicObject rule = null;
			ProvisionRuleAmountDto amountDto = null;
			for (ProvisionRuleFetchDto fetchDto : fetchList) {
				// The DTO is added before calculating, so a request whose rule was not loaded
				// still appears, with no fetch amount set.
				amountDto = new ProvisionRuleAmountDto(fetchDto);
				calculateResult.add(amountDto);
				rule = ruleMap.get(fetchDto.getRuleId());
				if (rule != null) {
					BigDecimal result = ProvisionRuleServiceFactory.getCalculateService().calculate(fetchDto, rule);
					amountDto.setFetchAmount(result);
				}
				
			}
			logger.info("{}执行计提规则取数的结束时间:{}",this.getClass().getName(), System.currentTimeMillis());
			// Elapsed time is measured from startTime, taken before the rule query.
			logger.info("{}执行计提规则取数的总耗时:{}ms,总条数{}",this.getClass().getName(), System.currentTimeMillis() - startTime, fetchList.size());
		}
		
		return calculateResult;
	}

}
