/*
 * Exposes two share-plan lookups, by organisations alone and by organisations plus tax category
 * and taxation system, both delegating to ProvisionSharePlanBusiness and wrapping the converted
 * result with ServiceResultUtils. A KDBizException from either query is turned into a failure map
 * carrying its error code and message.
 */
package kd.taxc.tctb.mservice.provision;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;
import kd.taxc.tctb.mservice.api.provision.ProvisionSharePlanMService;

/**
 * 分摊方案业务逻辑实现
 *
 */
public class ProvisionSharePlanMServiceImpl implements ProvisionSharePlanMService {

    @Override
    public Map<String, Object> queryProvisionSharePlanByOrgIds(List<Long> orgIds) {
        List<Long> result = null;
        try {
            // Only the "id" field of each loaded share plan reaches the caller.
            result = DyoToDtoUtils.dyoToLong(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIds(orgIds),"id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId, Long taxationsysId) {
        Map<String, List<Long>>  result = null;
        try {
            // dyoToIdMap is given "id" and the paths "ruleentity,orgentity", so the payload is a
            // map from String keys to id lists rather than a flat list;
            // TaxprovisionServiceImpl.isDimprovision reads the same business query directly.
            result = DyoToDtoUtils.dyoToIdMap(ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryId(orgIds,categoryId,taxationsysId),"id","ruleentity,orgentity");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }
}
