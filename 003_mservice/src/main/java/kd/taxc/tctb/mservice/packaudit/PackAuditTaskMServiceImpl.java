/*
 * Runs the audit-task base-config sync for the given organisations and operation through the
 * business layer and wraps the outcome with ServiceResultUtils; a KDBizException becomes a failure
 * map with its error code and message.
 */
package kd.taxc.tctb.mservice.packaudit;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.packaudit.PackAuditTaskBusiness;
import kd.taxc.tctb.mservice.api.packaudit.PackAuditTaskMService;

/**
 * 同步审核任务
 *
 */
public class PackAuditTaskMServiceImpl implements PackAuditTaskMService {
    @Override
    public Map<String, Object> syncBaseInitConfig(List<Long> orgIds,String operate) {
        // The sync returns nothing, so the payload is null on both success and failure.
        Object result = null;
        try {
            PackAuditTaskBusiness.syncBaseInitConfig(orgIds, operate);
        } catch (KDBizException e) {
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }
        return ServiceResultUtils.returnResultHandler(result);
    }
}
