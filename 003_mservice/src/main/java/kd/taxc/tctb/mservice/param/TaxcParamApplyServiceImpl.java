/*
 * Looks up parameter-apply records for the given organisations through the business layer and
 * returns only their id values in a service result map; a KDBizException yields a failure map
 * carrying its error code and message.
 */
package kd.taxc.tctb.mservice.param;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.taxcparam.TaxcParamApplyBusiness;
import kd.taxc.tctb.mservice.api.param.TaxcParamApplyService;

/**
 * 参数配置的业务逻辑实现
 */
public class TaxcParamApplyServiceImpl implements TaxcParamApplyService {

    @Override
    public Map<String, Object> getTaxcParamApplyByOrgIds(List<Long> orgIds) {
        List<Long> result = null;
        try {
            // dyoToLong is given the "id" field, so the result map holds ids rather than the
            // loaded records.
            result = DyoToDtoUtils.dyoToLong(TaxcParamApplyBusiness.queryTaxcParamApplyByOrgIds(orgIds),"id");
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }
}
