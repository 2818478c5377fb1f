/*
 * Runs the rule fetch for a batch of requests on the shared thread pool and merges the results.
 * One ProvisionRuleFetchTask wraps the whole request list, and the returned futures are read in
 * order, so merged results keep that order.
 */
package kd.taxc.tctb.business.provision.fetchdata.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.common.threadpools.ThreadPoolsService;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleFetchService;
import kd.taxc.tctb.business.provision.fetchdata.task.ProvisionRuleFetchTask;

import org.apache.commons.lang3.ObjectUtils;

/**
 * description: 计提规则取数主类
 */
public class ProvisionRuleFetchServiceImpl implements ProvisionRuleFetchService {
    
    private static final  Log logger = LogFactory.getLog(ProvisionRuleFetchServiceImpl.class);
    
    @Override
    @SuppressWarnings("unchecked")
    public List<ProvisionRuleAmountDto> doProcess(List<ProvisionRuleFetchDto> fetchDtos) {
        List<ProvisionRuleAmountDto> calculateResult = new ArrayList<>(10);
        //数据因子多线程处理
        ProvisionRuleFetchTask fetchTask = new ProvisionRuleFetchTask(fetchDtos);
        List<Future<Object>> submitReturnFuture = ThreadPoolsService.getInstance().submitReturnFuture(fetchTask);
        try {
        	// Blocks on each future in turn; a result that is empty or is not a List is skipped.
        	for (Future<Object> future : submitReturnFuture) {
        		Object object = future.get();
        		if(ObjectUtils.isNotEmpty(object) && object instanceof List){
        			calculateResult.addAll((List<ProvisionRuleAmountDto>)object);
        		}
        	}
		} catch (Exception e) {
			// Any failure, including a task's own exception wrapped by its future, discards the
			// results gathered so far and surfaces as a business exception carrying only the
			// message.
			logger.error("{}获取计提规则取数结果异常:{}", getClass().getName(),e.getMessage());
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag that the interrupted wait cleared.
				Thread.currentThread().interrupt();
			}
			throw new KDBizException(ResManager.loadKDString("获取计提规则取数结果异常：%s", "ProvisionRuleFetchServiceImpl_0", "taxc-tctb-business", e.getMessage()));
		}
        return calculateResult;
    }
}
