/*
 * Upgrade that converts the old FTAXTYPE value of each row in t_tctb_datasource_configs into rows
 * of t_tctb_datasource_pkrules. Each new row links the config's FID to a peek-rule base-data id.
 * Old codes map to new codes through DataSourcePeekRuleEnum, and new codes map to ids from
 * t_tctb_datasource_pekrule. The per-row work is handed to ComboUpgradeBaseEditUtil.upgrade as a
 * supplier, a key extractor, two clearing consumers and a value-setting consumer. A shared
 * parameter map carries the log StringBuilder and the code-to-id map to that consumer.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.tctb.common.util.ComboUpgradeBaseEditUtil;
import kd.taxc.tctb.mservice.upgrade.enums.DataSourcePeekRuleEnum;

/**
 * 自定义数据源取数规则升级：将旧的 FTAXTYPE 值转换为取数规则分录
 */
public class DataSourcePeekRuleUpgradeService implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return doGetUpgradeResult();
    }

    public static UpgradeResult doGetUpgradeResult() {
        UpgradeResult result = new UpgradeResult();
        // The result is always marked successful; problems appear only in the log text.
        result.setSuccess(true);
        StringBuilder message = new StringBuilder(ResManager.loadKDString("执行自定义数据源取数规则脚本过程:",
                "DataSourcePeekRuleUpgradeService_0", "taxc-tctb-mservice", new Object[0]));

        List<Map<String, Object>> newBaseDataList = DBUtils.query(" SELECT FID,FNUMBER FROM t_tctb_datasource_pekrule ");
        //1.有效性校验
        if (EmptyCheckUtils.isEmpty(newBaseDataList)) {
            message.append(ResManager.loadKDString("================ tctb_datasource_peek_rule 数据不存在。停止升级 =========",
                    "DataSourcePeekRuleUpgradeService_1", "taxc-tctb-mservice", new Object[0]));
            result.setLog(message.toString());
            return result;
        }

        //2. 新旧映射
        Map<String, Long> code2idMap = newBaseDataList.stream().collect(Collectors.toMap(row -> String.valueOf(row.get("FNUMBER")), row -> Long.parseLong(String.valueOf(row.get("FID")))));
        if (EmptyCheckUtils.isNotEmpty(code2idMap)) {
            Map<String, Object> paramterMap = new HashMap<>(2);
            paramterMap.put("message", message);
            paramterMap.put("code2idMap", code2idMap);
            //3.业务单据数据经过转化后在数据库赋值。 t_tctb_datasource_pkrules 表
            String oldField = "FTAXTYPE";
            // The extractor yields null for an empty FTAXTYPE and its string value otherwise.
            ComboUpgradeBaseEditUtil.upgrade(DataSourcePeekRuleUpgradeService::getHistoryDataSupplier, v -> EmptyCheckUtils.isEmpty(v.get(oldField)) ? null : String.valueOf(v.get(oldField)), DataSourcePeekRuleUpgradeService::clearNewConsumer, DataSourcePeekRuleUpgradeService::clearOldConsumer, (pkDataMap, oldDatas, paramObj) -> setNewValConsumer(pkDataMap, oldDatas, paramObj), paramterMap);
        }
        result.setLog(message.toString());
        return result;
    }

    private static void clearOldConsumer(Map<String, Object> oldBeanMap) {
        //3.1."清空-源表数据 即FTAXTYPE 字段 需要过滤掉 空格 数据"。
        DBUtils.execute("update t_tctb_datasource_configs set ftaxtype = '  '  where fid = " + oldBeanMap.get("FID"));
    }

    private static void clearNewConsumer(Map<String, Object> oldBeanMap) {
        //3.2."清空-目标表数据 取数规则"。
        DBUtils.execute("delete from  t_tctb_datasource_pkrules where fid = " + oldBeanMap.get("FID"));
    }

    //提供历史数据源
    private static List<Map<String, Object>> getHistoryDataSupplier() {
        // Reads every config row, with no filter.
        return DBUtils.query("select FID,FTAXTYPE  FROM  t_tctb_datasource_configs");
    }

    //循环为新的数据赋值
    private static void setNewValConsumer(Map<String, Object> pkDataMap, List<String> oldDatas, Object obj) {
        //obj 提供相关的附加信息
        if (EmptyCheckUtils.isEmpty(obj)) {
            return;
        }
        Map<String, Object> paramterMap = (Map<String, Object>) obj;
        StringBuilder message = (StringBuilder) paramterMap.get("message");
        Map<String, Long> code2idMap = (Map<String, Long>) paramterMap.get("code2idMap");
        // FID is parsed through its string form, so it accepts both numeric and string column
        // values.
        Long fid = Long.parseLong(String.valueOf(pkDataMap.get("FID")));
        List<Object[]> paramList = new ArrayList<>(10);

        for (String oldData : oldDatas) {
            // 3.3. 获取对应-旧规则 码所对应的 -新规则 码
            DataSourcePeekRuleEnum taxTypeEnum = DataSourcePeekRuleEnum.getEnumByType(oldData);
            if (null == taxTypeEnum) {
                message.append(String.format(ResManager.loadKDString("根据oldkey=[%1$s],未找到映射关系;",
                        "DataSourcePeekRuleUpgradeService_2", "taxc-tctb-mservice", new Object[0]), oldData));
                return;
            }
            //3.4.获取-新规则 码所对应的 ID ，插入新表 数据
            for (String newkey : taxTypeEnum.getNewKeys()) {
                if (null == code2idMap.get(newkey)) {
                    message.append(String.format(ResManager.loadKDString("根据newkey=[%1$s],未查询到记录;",
                            "DataSourcePeekRuleUpgradeService_3", "taxc-tctb-mservice", new Object[0]), newkey));
                    //未查询到记录时仅记录日志，跳过该码继续执行
                    continue;
                }
                // Each inserted row gets a fresh primary key, while FID repeats for all rows of
                // one config.
                Long pkid = DBUtils.getLongId("t_tctb_datasource_pkrules");
                paramList.add(new Object[]{fid, pkid, code2idMap.get(newkey)});
            }
        }

        //3.5. 数据库 添加数据
        if (EmptyCheckUtils.isNotEmpty(paramList)) {
            // For example, config FID 100 whose old code maps to two known new keys gets two rows:
            // (100, pk1, id1) and (100, pk2, id2).
            DBUtils.executeBatch(" insert into t_tctb_datasource_pkrules(FID,FPKID,FBASEDATAID) values (?,?,?) ", paramList);
        }
    }
}
