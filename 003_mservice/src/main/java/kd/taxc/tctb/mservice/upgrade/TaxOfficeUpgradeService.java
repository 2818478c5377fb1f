/*
 * Backfills the tax-authority column ftaxauthoritydyo of three tax-source tables from each
 * organization's tax office in t_tctb_tax_main. For each table, update reads the organization id
 * and FID of every row and groups the FIDs by organization. It then looks up those organizations'
 * tax offices and issues one UPDATE per organization found. Any exception stops the run, marks the
 * passed UpgradeResult failed and returns the exception message, which becomes the log text.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaxOfficeUpgradeService implements IUpgradeService {
    private static final Log LOGGER = LogFactory.getLog(TaxOfficeUpgradeService.class);
    /**
     * Maps table name to "organization column,FID". The part before the comma names the
     * organization column and is also the key used to read it back from each queried row.
     */
    private static final Map<String, String> targetEntities2Fields = new HashMap<String, String>() {{
        put("t_tdm_tds_basic_info", "FORGID,FID");
        put("t_tdm_house_rental_info", "FORG,FID");
        put("t_tdm_fcs_basic_info", "FORG,FID");
    }};

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        String msg = TaxOfficeUpgradeService.update(result);
        result.setLog(ResManager.loadKDString(msg,"TaxOfficeUpgradeService_0","TaxOfficeUpgradeService_0", new Object[0]));
        return result;
    }

    public static String update(UpgradeResult result) {
        try {
            for (Map.Entry<String, String> entry : targetEntities2Fields.entrySet()) {
                String sql = " SELECT " + entry.getValue() + " FROM " + entry.getKey();
                List<Map<String, Object>> datas = DBUtils.query(sql);
                Map<Long, List<Long>> orgId2Fids = new HashMap<>(16);
                if (null != datas) {
                    for (Map<String, Object> data : datas) {
                        Long orgId = (Long) data.get(entry.getValue().split(",")[0]);
                        // Groups FIDs by organization; for example, rows (org 7, fid 1) and (org
                        // 7, fid 2) give 7 -> [1, 2].
                        List<Long> target = orgId2Fids.getOrDefault(orgId, new ArrayList<>());
                        target.add((Long) data.get("FID"));
                        orgId2Fids.put(orgId, target);
                    }

                    // Skipped when the table has no rows, so the lookup never runs with an empty
                    // IN list.
                    if (orgId2Fids.size() != 0) {
                        List<Map<String, Object>> taxInfoMainDatas = DBUtils.query(" SELECT forgid,ftaxoffice From t_tctb_tax_main WHERE forgid IN (" + StringUtils.join(orgId2Fids.keySet().toArray(), ",") + ")");
                        for (Map<String, Object> taxInfoMainData : taxInfoMainDatas) {
                            List<Long> targetDatas = orgId2Fids.get((Long) taxInfoMainData.get("FORGID"));
                            // Only rows whose ftaxauthoritydyo is still 0 change, so a rerun
                            // leaves filled rows alone. Organizations with no t_tctb_tax_main row
                            // get no update.
                            String updateSql = " UPDATE " + entry.getKey() + " SET ftaxauthoritydyo='" + taxInfoMainData.get("FTAXOFFICE") + "' WHERE ftaxauthoritydyo=0 and fid IN ('" + StringUtils.join(targetDatas.toArray(), "','") + "')";
                            DBUtils.execute(updateSql);
                        }
                    }
                }
            }
            return ResManager.loadKDString("更新税源数据税务机关数据成功", "TaxOfficeUpgradeService_1", "taxc-tctb-mservice", new Object[0]);
        }
        catch (Exception e){
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }
}
