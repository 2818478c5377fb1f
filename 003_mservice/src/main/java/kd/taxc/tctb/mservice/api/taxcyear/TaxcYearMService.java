/*
 * Service contract for tax year queries that return maps. The lookups are by organization ids with
 * one or several taxation systems, by a taxation system alone, by a list of priority parameter
 * maps, or by ids.
 */
package kd.taxc.tctb.mservice.api.taxcyear;

import java.util.List;
import java.util.Map;

/**
 * 纳税年度微服务：按税种、组织、征收品目、适用范围、优先级、id 查询纳税年度
 */
public interface TaxcYearMService {

    Map<String, Object> queryTaxcyearByTaxationsysIdAndOrgIds(List<Long> orgIds, Long taxationsysId);

    Map<String, Object> queryTaxcyearsByTaxationsysIdAndOrgIds(List<Long> orgIds, List<Long> taxationsysIds);

    /**
     * The plural form by organization ids is overloaded to add category ids and an application
     * scope string.
     */
    Map<String, Object> queryTaxcyearsByTaxationsysIdAndOrgIds(List<Long> orgIds, List<Long> taxationsysIds, List<Long> taxcategoryIds, String applicationscope);

    Map<String, Object> queryTaxcyearByTaxationsysId(Long taxationsysId);

    Map<String, Object> queryTaxcyearByTaxationsysId(Long taxationsysId, Long taxcategoryId);

    /**
     * The single-system query is overloaded three ways, each adding one more condition: category
     * id, then application scope.
     */
    Map<String, Object> queryTaxcyearByTaxationsysId(Long taxationsysId, Long taxcategoryId, String applicationscope);

    Map<String, Object> queryTaxcyearsByPriority(List<Map<String, Object>> paramsList);

    Map<String, Object> queryTaxcyearsByIds(List<Long> ids);
}
