/*
 * Copies currently valid tax-organization to accounting-organization pairs from
 * t_tctb_org_takedata into t_org_orgrelation under one fixed relation type. It does so only when
 * no relation of that type exists yet. A pair is valid when its start date is not after now and it
 * has no end date or one not before now. Any exception marks the result failed and puts the
 * exception message in both the error info and the log.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;
import kd.taxc.common.util.EmptyCheckUtils;

/**
 * 将当前有效的税务组织与核算组织的对应关系插入到组织关系中
 */
public class OrgTakeRelationUpgradeService implements IUpgradeService {
    /**
     * Any row of this relation type means the data is already there, and the upgrade inserts
     * nothing.
     */
    private final static String ORGRELATION_SELECTSQL = "select fid  from T_ORG_OrgRelation where ftyperelationid = 1234103052718327808 ";
    /**
     * All three placeholders take the current time: start check for open-ended rows, then start
     * and end checks for bounded rows.
     */
    private final static String ORG_TAKEDATA_SELECTSQL = "SELECT FID, FTAXORG, FACCOUNTORG FROM t_tctb_org_takedata  where ( fenddate is null and fstartdate <= ? ) or ( fenddate is not null and fstartdate <= ? and fenddate >= ? )";
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(this.update(result));
        return result;
    }
    //更新
    private String update(UpgradeResult result){
        try {
            List<Map<String, Object>> list = DBUtils.query(DBRoute.basedata.getRouteKey(), ORGRELATION_SELECTSQL);
            if(!CollectionUtils.isEmpty(list)) {
                // The same message is returned for both skip cases: relations already present, or
                // no valid pairs.
                return "not OrgTakeRelation date update";
            }
            Object[] params ={new Date(),new Date(),new Date()};
            List<Map<String, Object>> rows = DBUtils.query(ORG_TAKEDATA_SELECTSQL, params);
            List<Object[]> paramList = new ArrayList<>(10);
            if (CollectionUtils.isEmpty(rows)) {
                return "not OrgTakeRelation date update";
            }
            for (Map<String, Object> row : rows) {
                Object fid = row.get("FID");
                Object ftaxOrg = row.get("FTAXORG");
                Object faccountOrg = row.get("FACCOUNTORG");
                // Each takedata FID is reused as the relation id; the accounting org is the "from"
                // side and the tax org the "to" side.
                paramList.add(new Object[]{fid, faccountOrg, ftaxOrg});
            }
            if (EmptyCheckUtils.isNotEmpty(paramList)) {
                DBUtils.executeBatch(DBRoute.basedata.getRouteKey(),
                        " INSERT INTO t_org_orgrelation (" +
                                "fid, ffromorgid, ftoorgid,ftyperelationid,fisincludesuborg, fconddeleenabled, fisincludesubtoorg, fisincludesubfromorg, fisdefaultfromorg, fisdefaulttoorg) " +
                                "VALUES (?, ?, ?,1234103052718327808, '', '0', '0', '0', '0', '0')",
                        paramList);
            }
            // Success stays true from beforeExecuteSqlWithResult; only the catch block below sets
            // it to false.
            return "OrgTakeRelationUpgradeService update success";
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }


}
