/*
 * Service contract for summary plan queries, with results returned as maps. Its parameter lists
 * match the public query methods of TaxcOrgGroupBusiness, with blank or null arguments there
 * meaning no condition.
 */
package kd.taxc.tctb.mservice.api.orggroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 业务单元分组（汇总方案）微服务
 */
public interface TaxcOrgGroupMService {

    Map<String, Object> isFzjg(Long orgId, String taxType, String summaryway, Date effectdate, Date invaliddate, String status);

    Map<String, Object> checkOrgDeclaration(Long orgId, String taxType, String declaration, Date effectdate, Date invaliddate, String status);

    /**
     * Here declaration comes before taxType. queryOrgGroupByDeclarationWithValidDate takes taxType
     * first.
     */
    Map<String, Object> queryOrgGroupByDeclaration(Long orgId, String declaration, String taxType, String status);

    Map<String, Object> queryOrgGroupByTaxTypeWithValidDate(String taxType, Date effectdate, Date invaliddate, String status);

    Map<String, Object> queryOrgGroupByOrgIdAndTaxTypeWithValidDate(Long orgId, String taxType, Date effectdate, Date invaliddate, String status);

    Map<String, Object> queryOrgGroupByIds(List<Long> ids, String status);

    Map<String, Object> queryOrgGroupByOrgIds(List<Long> OrgIds);

    Map<String, Object> queryOrgGroupByNumber(String number);

    Map<String, Object> queryOrgGroupByIdsAndDeclaration(List<Long> ids, String declaration);

    Map<String, Object> queryOrgGroupByOrgIdAndSummaryorgtypeWithValidDate(Long orgId, String summaryorgtype, Date effectdate, Date invaliddate, String status);

    Map<String, Object> queryOrgGroupByDeclarationWithValidDate(Long orgId, String taxType, String declaration, Date effectdate, Date invaliddate, String status);

    Map<String, Object> queryOrgGroupByOrgIdWithValidDate(Long orgId, Date effectdate, Date invaliddate, String status);
}
