package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.tctb.common.util.ComboUpgradeBaseEditUtil;

public class TaxMainInfoOrgAttrUpgradeService implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return doGetUpgradeResult();
    }

    public static UpgradeResult doGetUpgradeResult(){
        UpgradeResult result = new UpgradeResult();
        // Success is set up front; nothing in this method sets it false.
        result.setSuccess(true);
        StringBuilder message = new StringBuilder(ResManager.loadKDString("执行组织组织属性脚本升级过程:","TaxMainInfoOrgAttrUpgradeService_0","taxc-tctb-mservice", new Object[0]));
        Map<String, Object> paramterMap = new HashMap<>(2);
        // The builder goes into the map under "message" and is read back after upgrade returns, so
        // any text appended to it lands in the result log.
        paramterMap.put("message",message);
        String oldField = "FREGULATEDAREAS";
        // The old-value extractor returns null for an empty FREGULATEDAREAS, so such rows carry no
        // old value into the helper.
        ComboUpgradeBaseEditUtil.upgrade(TaxMainInfoOrgAttrUpgradeService::getHistoryDataSupplier,
                v-> EmptyCheckUtils.isEmpty(v.get(oldField))?null : String.valueOf(v.get(oldField)),
                TaxMainInfoOrgAttrUpgradeService::clearNewConsumer, TaxMainInfoOrgAttrUpgradeService::clearOldConsumer,
                (pkDataMap,oldDatas,obj)->setNewValConsumer(pkDataMap, oldDatas,obj),
                paramterMap);
        result.setLog(message.toString());
        return result;
    }

    private static void clearOldConsumer(Map<String, Object> oldBeanMap) {
        DBUtils.execute("update t_tctb_tax_main set fregulatedareas = 0  where fid = "+oldBeanMap.get("FID"));
    }

    private static void clearNewConsumer(Map<String, Object> oldBeanMap){
        DBUtils.execute("delete from  t_tctb_tax_main_orgattr where fid = "+oldBeanMap.get("FID"));
    }

    /**
     * Only rows with a nonzero FREGULATEDAREAS are read; clearOldConsumer sets the column to 0, so
     * a cleared row is not picked up again on a rerun.
     */
    private static List<Map<String, Object>> getHistoryDataSupplier(){
        return DBUtils.query("SELECT FID , FREGULATEDAREAS FROM t_tctb_tax_main where  fregulatedareas <> 0");
    }

    /**
     * Each old value must parse as a long, or a NumberFormatException is thrown. Every value
     * becomes its own row with a fresh FPKID, and all of them share the parent FID.
     */
    private static void setNewValConsumer(Map<String, Object> pkDataMap, List<String> oldDatas, Object obj) {
        Long fid = Long.parseLong(String.valueOf(pkDataMap.get("FID")));
        List<Object[]> paramList = new ArrayList<>(10);
        for (String oldData : oldDatas) {
            Long pkid = DBUtils.getLongId("t_tctb_tax_main_orgattr");
            paramList.add(new Object[]{fid,pkid,Long.parseLong(oldData) });
        }
        // An empty value list issues no insert.
        if (EmptyCheckUtils.isNotEmpty(paramList)) {
            DBUtils.executeBatch(" insert into t_tctb_tax_main_orgattr(FID,FPKID,FBASEDATAID) values (?,?,?) ", paramList);
        }
    }
}
