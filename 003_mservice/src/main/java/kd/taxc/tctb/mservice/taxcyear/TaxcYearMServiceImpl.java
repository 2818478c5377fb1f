/*
 * Looks up tax-year records through TaxcYearBusiness and wraps the outcome in result maps from
 * ServiceResultUtils. Every method except queryTaxcyearsByPriority reduces the loaded
 * DynamicObjects to their "id" values with DyoToDtoUtils.dyoToLong. Those methods turn a
 * KDBizException into a failure map with the error's code and message and a null payload.
 * queryTaxcyearsByPriority instead returns the loader's own maps, swapping each tax-year object
 * for its id, and has no catch.
 */
package kd.taxc.tctb.mservice.taxcyear;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.taxcyear.TaxcYearBusiness;
import kd.taxc.tctb.mservice.api.taxcyear.TaxcYearMService;

/**
 * 税种认定接口实现
 */
public class TaxcYearMServiceImpl implements TaxcYearMService {

    @Override
    public Map<String, Object> queryTaxcyearByTaxationsysIdAndOrgIds(List<Long> orgIds, Long taxationsysId) {
        // Starts as null so the catch branch can still pass it as the payload.
        List<Long> result = null;
        try {
            // The exception can come from either the load or the id extraction, and in both cases
            // result is never assigned and stays null.
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearByTaxationsysIdAndOrgId(orgIds, taxationsysId), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxcyearsByTaxationsysIdAndOrgIds(List<Long> orgIds, List<Long> taxationsysIds) {
        List<Long> result = null;
        try {
            // This overload matches a list of taxation system IDs instead of a single one, and
            // otherwise follows the same load, extract and wrap steps.
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearByTaxationsysIdAndOrgId(orgIds, taxationsysIds), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxcyearsByTaxationsysIdAndOrgIds(List<Long> orgIds, List<Long> taxationsysIds, List<Long> taxcategoryIds, String applicationscope) {
        List<Long> result = null;
        try {
            // Adds tax category and application scope filters to the list-based lookup, with the
            // same error handling.
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearByTaxationsysIdAndOrgId(orgIds, taxationsysIds, taxcategoryIds, applicationscope), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxcyearByTaxationsysId(Long taxationsysId) {
        List<Long> result = null;
        try {
            // Single-system lookup with no org filter, and the two overloads below narrow it by
            // tax category and then by application scope.
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearBytaxationsysId(taxationsysId), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxcyearByTaxationsysId(Long taxationsysId, Long taxcategoryId) {
        List<Long> result = null;
        try {
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearBytaxationsysId(taxationsysId, taxcategoryId), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxcyearByTaxationsysId(Long taxationsysId, Long taxcategoryId, String applicationscope) {
        List<Long> result = null;
        try {
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearBytaxationsysId(taxationsysId, taxcategoryId, applicationscope), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxcyearsByPriority(List<Map<String, Object>> paramsList) {
        // No try/catch here, so a KDBizException from the loader reaches the caller instead of
        // becoming a failure map.
        List<Map<String, Object>> list = TaxcYearBusiness.loadTaxcYearByPriority(paramsList);

        // Rewrites the loader's maps in place, so the returned list is the same list with modified
        // entries.
        for (Map<String, Object> itemMap : list) {
            // The cast assumes "key_taxyear" holds a DynamicObject, and entries where it is absent
            // or null are left unchanged.
            DynamicObject taxyearDyn = (DynamicObject) itemMap.get("key_taxyear");
            if (taxyearDyn != null) {
                Long taxyearId = taxyearDyn.getLong("id");
                // Removing before putting leaves only the id in the result, so {key_taxyear:
                // object with id 101} becomes {key_taxyearId: 101}.
                itemMap.remove("key_taxyear");
                itemMap.put("key_taxyearId", taxyearId);
            }
        }

        return ServiceResultUtils.returnResultHandler(list);
    }

    @Override
    public Map<String, Object> queryTaxcyearsByIds(List<Long> ids) {
        List<Long> result = null;
        try {
            // Looks records up directly by their IDs and returns the "id" values of those found.
            result = DyoToDtoUtils.dyoToLong(TaxcYearBusiness.loadTaxcYearByIds(ids), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }


}
