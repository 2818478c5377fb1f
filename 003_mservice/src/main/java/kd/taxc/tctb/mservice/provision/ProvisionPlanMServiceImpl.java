/*
 * Provides two lookups of provision plans filtered by taxation system, tax category and tax area,
 * one yielding a single plan id and one yielding a list of ids. Both delegate the query to the
 * business layer, reduce the records to their "id" field and wrap the outcome with
 * ServiceResultUtils, turning a KDBizException into a failure map with the exception's error code
 * and message.
 */
package kd.taxc.tctb.mservice.provision;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.provision.ProvisionPlanBusiness;
import kd.taxc.tctb.mservice.api.provision.ProvisionPlanMService;

/**
 * 计提方案业务逻辑实现
 *
 */
public class ProvisionPlanMServiceImpl implements ProvisionPlanMService {


    @Override
    public Map<String, Object> queryOneProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        Long result = null;
        try {
            // The business result is converted into one Long here, unlike queryProvisionPlan
            // below, which gets a List<Long>.
            result = DyoToDtoUtils.dyoToLong(ProvisionPlanBusiness.queryOneProvisionPlan(taxationsysId,categoryId,taxareaId), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        List<Long> result = null;
        try {
            // Same three filters as queryOneProvisionPlan, but the payload is a list of ids.
            result = DyoToDtoUtils.dyoToLong(ProvisionPlanBusiness.queryProvisionPlan(taxationsysId,categoryId,taxareaId), "id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }
}
