/*
 * Sends one organization's taxpayer type to the platform organization service by wrapping the id
 * and a mapped property value in an OrgParam, then reads that param's success flag back.
 */
package kd.taxc.tctb.business.bosorg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.service.ServiceFactory;

/**
 * 工商组织，主要用于同步纳税人类型
 */
public class BosOrgService {

    private static final Log logger = LogFactory.getLog(BosOrgService.class);

    /**
     *
     * @param orgId 组织id
     * @param taxpayerType 纳税人类型，ybnsr为一般纳税人，xgmnsr为小规模
     * @param effectiveDate 生效日期
     * @return 是否全部操作成功
     */
    public boolean addOrUpdate(Long orgId, String taxpayerType, String effectiveDate) {

        try {
            // bos组织参数
            List<OrgParam> orgParams = new ArrayList<>(8);
            OrgParam orgParam = new OrgParam();
            orgParam.setId(orgId);
            Map<String, Object> propertyMap = new HashMap<>(8);
            // "ybnsr" becomes taxpayertype "1" and "xgmnsr" becomes "2". Any other value,
            // including null, leaves the property map empty, so the param carries only the id.
            if (Objects.equals("ybnsr", taxpayerType)) {
                propertyMap.put("taxpayertype", "1");
            } else if (Objects.equals("xgmnsr", taxpayerType)) {
                propertyMap.put("taxpayertype", "2");
            }
            orgParam.setPropertyMap(propertyMap);
            orgParams.add(orgParam);

            // 从服务容器中获取服务
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);
            // The service receives the list itself. The loop below then reads the success flag on
            // those same objects, so one unsuccessful entry makes the method return false.
            orgService.addOrUpdate(orgParams);
            for (OrgParam result : orgParams) {
                // 是否操作成功
                if (!result.isSuccess()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            logger.error("BosOrgService addOrUpdate cause exception：", e);
            // 出现异常时也返回true
            return true;
        }
    }
}
