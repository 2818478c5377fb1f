/*
 * Rewrites qualification records in t_tctb_apitudeinfo to a new qualification-type and
 * company-type coding. update first sets fshanghai to 1 on rows with company type 4. It then
 * remaps fapitudetype by old type plus a list of company types. Finally it remaps each old company
 * type to a new company type id and a profit-type text. Every statement is built by text
 * substitution into a template and run through DBUtils.execute; any exception stops the sequence,
 * marks the result failed and returns its message.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;

/**
 * 维护资质及企业所得税申报表类型
 */
public class TaxinfoIncInfoUpgradeService implements IUpgradeService {
    /**
     * The key is {old fapitudetype, comma-separated old company types} and the value is the new
     * fapitudetype. For example, ({"1", "14"}, "2") produces "update ... set fapitudetype=2 where
     * fapitudetype=1 and fcompanytype in (14)".
     */
    private static final Map<String[], String> oldApitude2New = new HashMap<String[], String>() {
        {
            put(new String[]{"1", "1,5,6,7,8,9,11,12,13"}, "1");
            put(new String[]{"1", "14"}, "2");
            put(new String[]{"1", "2,3,4"}, "4");
            put(new String[]{"3", "20,21,22,23,24"}, "5");
            put(new String[]{"4", "16,25,26,27,28,29"}, "5");
        }
    };
    /**
     * Maps an old company type to {new company type id, profit-type text}. Several old codes share
     * a target pair, and the single-space profit text is written as it stands.
     */
    private static final Map<String, String[]> oldCompany2New = new HashMap<String, String[]>() {
        {
            put("1", new String[] {"1072524052335167497",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("2", new String[] {"1073169005721730048",ResManager.loadKDString("资质期内减按15%税率", "TaxinfoIncInfoUpgradeService_1", "taxc-tctb-mservice", new Object[0])});
            put("3", new String[] {"1073169005721730048",ResManager.loadKDString("资质期内减按15%税率", "TaxinfoIncInfoUpgradeService_1", "taxc-tctb-mservice", new Object[0])});
            put("4", new String[] {"1073169005721730048",ResManager.loadKDString("资质期内减按15%税率", "TaxinfoIncInfoUpgradeService_1", "taxc-tctb-mservice", new Object[0])});
            put("5",new String[] {"1072524052335167490",ResManager.loadKDString("五免五减半", "TaxinfoIncInfoUpgradeService_2", "taxc-tctb-mservice", new Object[0])});
            put("6",new String[] {"1072524052335167492",ResManager.loadKDString("五免五减半", "TaxinfoIncInfoUpgradeService_2", "taxc-tctb-mservice", new Object[0])});
            put("7", new String[] {"1072524052335167491",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("8", new String[] {"1072524052335167489",ResManager.loadKDString("五免五减半", "TaxinfoIncInfoUpgradeService_2", "taxc-tctb-mservice", new Object[0])});
            put("9", new String[] {"1072524052335167488",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("10", new String[] {"1072524052335167506",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("11", new String[] {"1072524052335167494",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("12", new String[] {"1072524052335167494",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("13", new String[] {"1072524052335167505",ResManager.loadKDString("两免三减半", "TaxinfoIncInfoUpgradeService_0", "taxc-tctb-mservice", new Object[0])});
            put("14", new String[] {"1072517372947991552",ResManager.loadKDString("资质期内减按15%税率", "TaxinfoIncInfoUpgradeService_1", "taxc-tctb-mservice", new Object[0])});
            put("16",new String[] {"1074618846347790336"," "});
            put("20", new String[] {"1073258318929116160",ResManager.loadKDString("定额免税", "TaxinfoIncInfoUpgradeService_3", "taxc-tctb-mservice", new Object[0])});
            put("24", new String[] {"1073258318929116160",ResManager.loadKDString("定额免税", "TaxinfoIncInfoUpgradeService_3", "taxc-tctb-mservice", new Object[0])});
            put("21", new String[] {"1073258318929116161",ResManager.loadKDString("定额免税", "TaxinfoIncInfoUpgradeService_3", "taxc-tctb-mservice", new Object[0])});
            put("22", new String[] {"1073258318929116161",ResManager.loadKDString("定额免税", "TaxinfoIncInfoUpgradeService_3", "taxc-tctb-mservice", new Object[0])});
            put("23", new String[] {"1073258318929116161",ResManager.loadKDString("定额免税", "TaxinfoIncInfoUpgradeService_3", "taxc-tctb-mservice", new Object[0])});
            put("25",new String[] {"1073030898875677709",ResManager.loadKDString("非营利收入免税", "TaxinfoIncInfoUpgradeService_4", "taxc-tctb-mservice", new Object[0])});
            put("26", new String[] {"1074618846347790336"," "});
            put("27", new String[] {"1074618846347790336"," "});
            put("28", new String[] {"1074618846347790336"," "});
            put("29", new String[] {"1073030898875677698",ResManager.loadKDString("二免三减半", "TaxinfoIncInfoUpgradeService_5", "taxc-tctb-mservice", new Object[0])});

        }
    };

    /**
     * Must run before the company-type remap, because it matches on the old code 4, which that
     * remap replaces with a long id.
     */
    private static final String updateShangHaiSQL = "update t_tctb_apitudeinfo set fshanghai=1 where fcompanytype=4";

    /**
     * The placeholders are plain words swapped by String.replace. oldValue2 lands inside the IN
     * parentheses, so "2,3,4" becomes "in (2,3,4)".
     */
    private static final String updateApitudeTypeSQL =
            "update t_tctb_apitudeinfo set fapitudetype=newValue where fapitudetype=oldValue1 and fcompanytype in (oldValue2)";

    /**
     * newValue2 sits inside quotes, so the profit text becomes a string literal, while newValue1
     * is written unquoted as a number.
     */
    private static final String updateCompanyTypeSQL =
            "update t_tctb_apitudeinfo set fcompanytype=newValue1,fprofittype='newValue2' where fcompanytype=oldValue";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        // update's return value, whether the success text or the exception message, is what gets
        // loaded as the log.
        result.setLog(ResManager.loadKDString(TaxinfoIncInfoUpgradeService.update(result),"TaxinfoIncInfoUpgradeService_0","TaxinfoIncInfoUpgradeService_6", new Object[0]));
        return result;
    }

    private static String update(UpgradeResult result) {
        try {
            DBUtils.execute(updateShangHaiSQL);
            // The company-type lists of the five entries do not overlap, so no row is matched by
            // two entries and HashMap iteration order cannot change the outcome.
            for (Map.Entry<String[], String> entry : oldApitude2New.entrySet()) {
                // Also runs before the company-type loop, since it filters on old company codes.
                String sql = updateApitudeTypeSQL.replace("newValue", entry.getValue()).replace("oldValue1", entry.getKey()[0]).replace("oldValue2", entry.getKey()[1]);
                DBUtils.execute(sql);
            }
            for (Map.Entry<String, String[]> entry : oldCompany2New.entrySet()) {
                // Key "5" yields "set fcompanytype=1072524052335167490,fprofittype='<text>' where
                // fcompanytype=5". The new ids are far larger than every old key, so a row already
                // changed is never matched again by a later entry.
                String sql = updateCompanyTypeSQL.replace("newValue1", entry.getValue()[0]).replace("newValue2", entry.getValue()[1]).replace("oldValue", entry.getKey());
                DBUtils.execute(sql);
            }
            return ResManager.loadKDString("更新资质及企业类型成功",
                    "TaxinfoIncInfoUpgradeService_7", "taxc-tctb-mservice", new Object[0]);
        }
        catch (Exception e){
            // Statements after the failing one are not run, and the exception message becomes both
            // the error info and the returned log text.
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }
}
