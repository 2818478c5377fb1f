/*
 * Fills the blank source-draft-type column of tax provision rows in t_itp_proviston_taxes with the
 * zh_CN name of the entity each row points to. doUpgrade first collects the distinct entity types
 * of rows whose fsourcedrafttype is null, empty or a single space. It reads their names from
 * t_meta_mainentityinfo_L on the sys.meta route. It then scans those rows again and batch-updates
 * each row whose entity type has a non-empty name. The returned message carries the number of rows
 * updated, and beforeExecuteSqlWithResult stores it as the log of the instance's result.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.lang3.ObjectUtils;

public class TaxProvisionUpgradeServiceImpl implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(TaxProvisionUpgradeServiceImpl.class);

    /**
     * Held on the instance; beforeExecuteSqlWithResult fills and returns this same object, and its
     * success flag is not changed anywhere shown.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        result.setLog(doUpgrade());
        result.setSuccess(success);
        return result;
    }

    public String doUpgrade() {
        // Each element is {entity name, fid}, matching the two placeholders of updateSql in order.
        List<Object[]> params = new ArrayList<>(64);
        Map<String,String> entityNames = new HashMap<>(64);
        String selectDisSql = " select distinct fentitytype as draftentity from t_itp_proviston_taxes where fsourcedrafttype =' ' or fsourcedrafttype is null or fsourcedrafttype = ''";

        String updateSql = " update t_itp_proviston_taxes set fsourcedrafttype = ? where fid  = ? ";
        try{
            List<Object> draftEntityList = new ArrayList<>();
            // 查询非重的关联实体，再去 t_meta_mainentityinfo_L 查询出实体名
            try (DataSet dataSet =
                         DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectDisSql)) {
                for (Row row : dataSet) {
                    draftEntityList.add(row.get("draftentity"));
                }
            }


            // With no blank rows, the name lookup, scan and update are all skipped and the message
            // reports 0.
            if(ObjectUtils.isNotEmpty(draftEntityList)){
                SqlBuilder sqlBuilder = new SqlBuilder();
                sqlBuilder.append(" " +
                        "select fid,fname from t_meta_mainentityinfo_L where flocaleid = 'zh_CN' ", new Object[0]);
                sqlBuilder.appendIn(" and fid",draftEntityList);
                try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("sys.meta"), sqlBuilder)) {
                    for (Row row : dataSet) {
                        entityNames.put(row.getString("fid"), row.getString("fname"));
                    }
                }
                logger.info("升级税金计提单 开始执行");
                long start = System.currentTimeMillis();
                // The handler fills params as a side effect and returns null. Rows whose entity
                // type has no zh_CN name stay blank and are not counted.
                DB.query(DBRoute.of("taxc"),
                        "select fid,fentitytype from t_itp_proviston_taxes where fsourcedrafttype =' ' or fsourcedrafttype is null or fsourcedrafttype = '' "
                        , new ResultSetHandler<DynamicObject>() {
                            @Override
                            public DynamicObject handle(ResultSet resultSet) throws Exception {
                                while (resultSet.next()) {
                                    String entityId = resultSet.getString("fentitytype");
                                    Long id = resultSet.getLong("fid");
                                    if(StringUtil.isNotEmpty(entityNames.get(entityId))){
                                        params.add(new  Object[]{entityNames.get(entityId),id});
                                    }
                                }
                                return null;
                            }
                        });
                // Skipped when no row matched a name, so no empty batch is sent; otherwise one
                // batch carries every pair, e.g. 3 matching rows give 3 parameter sets.
                if(ObjectUtils.isNotEmpty(params)) {
                    DB.executeBatch(DBRoute.of("taxc"),updateSql, params);
                }
                logger.info("升级税金计提单 总体耗时："+(System.currentTimeMillis() - start));
            }
            return String.format(ResManager.loadKDString("升级成功：%s",
                    "TaxProvisionUpgradeServiceImpl_0", "taxc-tctb-mservice",
                    new Object[0]), params.size());
        }catch (Throwable t) {
            logger.info("升级税金计提单 异常报错" + t.getMessage());
            throw t;
        }
    }

}
