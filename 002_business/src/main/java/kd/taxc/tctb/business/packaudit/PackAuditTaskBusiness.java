/*
 * Maintains pack-audit tasks for tax organizations and reports whether pack auditing is switched
 * on. Creating, deleting and looking up tasks is passed unchanged to PackAuditTaskDao.
 * syncBaseInitConfig picks between creating and deleting from an operation name, and isPackAudit
 * reads an application parameter of the root organization.
 */
package kd.taxc.tctb.business.packaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bos.param.SystemParamDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.view.ViewDataServiceHelper;

public class PackAuditTaskBusiness {

    /**
     * The operation name is matched ignoring case: "save" creates tasks, "delete" and "audit" both
     * delete them, and any other value, including null, does nothing.
     */
    public static void syncBaseInitConfig(List<Long> orgIds, String operate) {
        if ("save".equalsIgnoreCase(operate)) {
            createPackAuditTask(orgIds);
        } else if ("delete".equalsIgnoreCase(operate) || "audit".equalsIgnoreCase(operate)) {
            deletePackAuditTask(orgIds);
        }
    }

    /**
     * 创建打包整体校验任务
     *
     * @param orgIds
     */
    public static void createPackAuditTask(List<Long> orgIds) {
        PackAuditTaskDao.createPackAuditTask(orgIds);
    }

    /**
     * 删除打包整体校验任务
     *
     * @param orgIds
     */
    public static void deletePackAuditTask(List<Long> orgIds) {
        PackAuditTaskDao.deletePackAuditTask(orgIds);
    }

    /**
     * 根据税金信息业务组织，查询打包整体校验任务
     *
     * @param orgIds
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryPackAuditTaskByOrgIds(List<Long> orgIds) {
        return PackAuditTaskDao.queryPackAuditTaskByOrgIds(orgIds);
    }


    /**
     * 是否打包校验，取根组织的应用参数判断
     *
     * @return boolean
     */
    public static boolean isPackAudit() {
        Long rootOrgId = ViewDataServiceHelper.getRootOrgId().getData();
        Boolean ispackaudit = false;
        // Without a root organization id no parameter is read and the result stays false.
        if (!ObjectUtils.isEmpty(rootOrgId)) {
            TaxResult<Object> result = SystemParamDataServiceHelper.getAppParameter("tctb", "bdaudittype", rootOrgId);
            // Pack auditing is on only when the parameter value is "2", case ignored.
            ispackaudit = ((String) result.getData()).equalsIgnoreCase("2");
        }
        return ispackaudit;
    }
}
