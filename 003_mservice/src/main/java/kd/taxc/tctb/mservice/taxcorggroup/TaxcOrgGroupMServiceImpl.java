/*
 * Exposes org-group lookups as a service. Each method delegates to TaxcOrgGroupBusiness and wraps
 * the outcome into a Map response through ServiceResultUtils.returnResultHandler. The query
 * methods pass the returned records through DyoToDtoUtils, which yields an id list, a single id,
 * or a map built from "id" and the "orgrow.id,entryentity.id" paths. Each method catches only
 * KDBizException, turning it into a failure response that carries Boolean.FALSE, the exception's
 * error code and message, and whatever result had been assigned; any other exception propagates to
 * the caller. The methods share no state, so they may be called in any order.
 */
package kd.taxc.tctb.mservice.taxcorggroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.orggroup.TaxcOrgGroupBusiness;
import kd.taxc.tctb.mservice.api.orggroup.TaxcOrgGroupMService;

/**
 * 业务单元分组接口服务类
 */
public class TaxcOrgGroupMServiceImpl implements TaxcOrgGroupMService {
    /**
     * Returns the Boolean from TaxcOrgGroupBusiness.isFzjg for one org, filtered by tax type,
     * summary way, validity dates and status.
     */
    @Override
    public Map<String, Object> isFzjg(Long orgId, String taxType, String summaryway, Date effectdate, Date invaliddate, String status) {
        // Starts as FALSE so the failure response still carries a Boolean when the business call
        // never ran or threw.
        Boolean result = Boolean.FALSE;
        try {
            // A null orgId is rejected before any query with the org-id-is-null error code, and
            // the catch below turns it into a failure response whose result is still FALSE.
            if (null == orgId) {
                throw new KDBizException(new ErrorCode(TaxcErrorCode.TAXC_ORG_ID_IS_NULL_CODE.getCode(), TaxcErrorCode.TAXC_ORG_ID_IS_NULL_CODE.getMessage()));
            }
            result = TaxcOrgGroupBusiness.isFzjg(orgId, taxType, summaryway, effectdate, invaliddate, status);
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        // Reached only when no KDBizException was thrown, so the single-argument handler builds
        // the success form.
        return ServiceResultUtils.returnResultHandler(result);
    }

    /**
     * Follows the same guard and response pattern as isFzjg, but delegates to checkOrgDeclaration
     * and passes a declaration value instead of a summary way.
     */
    @Override
    public Map<String, Object> checkOrgDeclaration(Long orgId, String taxType, String declaration, Date effectdate, Date invaliddate, String status) {
        Boolean result = Boolean.FALSE;
        try {
            if (null == orgId) {
                throw new KDBizException(new ErrorCode(TaxcErrorCode.TAXC_ORG_ID_IS_NULL_CODE.getCode(), TaxcErrorCode.TAXC_ORG_ID_IS_NULL_CODE.getMessage()));
            }
            result = TaxcOrgGroupBusiness.checkOrgDeclaration(orgId, taxType, declaration, effectdate, invaliddate, status);
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryOrgGroupByDeclaration(Long orgId, String declaration, String taxType, String status) {
        // Stays null unless the query and its conversion both complete, so a failure response
        // carries a null result.
        Map<String, List<Long>> result = null;
        try {
            // The business call's records are converted by dyoToIdMap using "id" and the
            // comma-joined paths orgrow.id and entryentity.id; the arguments keep this method's
            // own order: orgId, declaration, taxType, status.
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroup(orgId, declaration, taxType, status), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryOrgGroupByTaxTypeWithValidDate(String taxType, Date effectdate, Date invaliddate, String status) {
        Map<String, List<Long>> result = null;
        try {
            // No orgId is involved here; the queryOrgGroup overload is chosen by its (String,
            // Date, Date, String) argument types.
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroup(taxType, effectdate, invaliddate, status), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    /**
     * The orgId is passed straight to the business call, without the null check that isFzjg
     * applies.
     */
    @Override
    public Map<String, Object> queryOrgGroupByOrgIdAndTaxTypeWithValidDate(Long orgId, String taxType, Date effectdate, Date invaliddate, String status) {
        Map<String, List<Long>> result = null;
        try {
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroupByOrgIdAndTaxType(orgId, taxType, effectdate, invaliddate, status), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryOrgGroupByIds(List<Long> ids, String status) {
        List<Long> result = null;
        try {
            // dyoToLong reduces the returned records to their "id" values, giving a flat id list
            // rather than a map.
            result = DyoToDtoUtils.dyoToLong(TaxcOrgGroupBusiness.queryOrgGroupByIds(ids, status), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    /**
     * Takes only org ids, with no status filter, and returns the matching group ids as a list.
     */
    @Override
    public Map<String, Object> queryOrgGroupByOrgIds(List<Long> OrgIds) {
        List<Long> result = null;
        try {
            result = DyoToDtoUtils.dyoToLong(TaxcOrgGroupBusiness.queryOrgGroupByOrgIds(OrgIds), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryOrgGroupByNumber(String number) {
        Long result = null;
        try {
            // Because the result is assigned to a Long, the dyoToLong form that yields one id is
            // used, giving the id of the group with this number.
            result = DyoToDtoUtils.dyoToLong(TaxcOrgGroupBusiness.queryOrgGroupByNumber(number), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    /**
     * Narrows the given group ids to those matching the declaration and returns them in the same
     * id-map shape as the other map queries.
     */
    @Override
    public Map<String, Object> queryOrgGroupByIdsAndDeclaration(List<Long> ids, String declaration) {
        Map<String, List<Long>> result = null;
        try {
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroupByIdsAndDeclaration(ids, declaration), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    /**
     * Uses summaryorgtype in place of taxType but otherwise follows the same flow as
     * queryOrgGroupByOrgIdAndTaxTypeWithValidDate.
     */
    @Override
    public Map<String, Object> queryOrgGroupByOrgIdAndSummaryorgtypeWithValidDate(Long orgId, String summaryorgtype, Date effectdate, Date invaliddate, String status) {
        Map<String, List<Long>> result = null;
        try {
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroupByOrgIdAndSummaryorgtype(orgId, summaryorgtype, effectdate, invaliddate, status), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryOrgGroupByDeclarationWithValidDate(Long orgId, String taxType, String declaration, Date effectdate, Date invaliddate, String status) {
        Map<String, List<Long>> result = null;
        try {
            // Unlike queryOrgGroupByDeclaration, this call adds validity dates, and taxType comes
            // before declaration in the argument list of this six-argument overload.
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroup(orgId, taxType, declaration, effectdate, invaliddate, status), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    /**
     * Filters by org, validity dates and status only, through the queryOrgGroup overload that
     * takes (Long, Date, Date, String).
     */
    @Override
    public Map<String, Object> queryOrgGroupByOrgIdWithValidDate(Long orgId, Date effectdate, Date invaliddate, String status) {
        Map<String, List<Long>> result = null;
        try {
            result = DyoToDtoUtils.dyoToIdMap(TaxcOrgGroupBusiness.queryOrgGroup(orgId, effectdate, invaliddate, status), "id", "orgrow.id,entryentity.id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }
}
