/*
 * Service contract that takes a JSON parameter string and returns the found cycle as a string.
 */
package kd.taxc.tctb.mservice.api.plan;

/**
 * 计提方案接口
 */
public interface ProvistonPlanService {

    String findCycleByTaxSystemAndTaxType(String paramsJson);
}
