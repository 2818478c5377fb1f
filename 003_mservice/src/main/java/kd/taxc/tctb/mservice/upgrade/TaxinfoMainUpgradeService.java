/*
 * Before the upgrade SQL runs, sets faccountcriterion on t_tctb_tax_main rows from their legacy
 * faccountingstandards code, using a fixed table of five code-to-id pairs. update builds one
 * UPDATE per pair by filling the placeholders in pattern and runs each through DBUtils. Only the
 * success flag and error info that update writes into the shared UpgradeResult reach the caller;
 * its returned message is discarded.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.common.util.DBUtils;

public class TaxinfoMainUpgradeService implements IUpgradeService {

    /**
     * Keys are the new accounting-standard ids and values are the legacy codes "1" to "5". Each
     * UPDATE filters on a different legacy code, so the rows touched never overlap and the
     * unspecified HashMap iteration order does not change the outcome.
     */
    private static final Map<String, String> newId2OldRefer = new HashMap<String, String>() {{
        put("1072508277482326016", "1");
        put("1072508277482326021", "2");
        put("1072508277482326023", "3");
        put("1072508277482326029", "4");
        put("1072508277482326033", "5");
    }};

    /**
     * newId and oldRefer are literal placeholders. For the entry ("1072508277482326016", "1"),
     * update produces "... set faccountcriterion=1072508277482326016 where
     * faccountingstandards='1'".
     */
    private static final String pattern = "update t_tctb_tax_main set faccountcriterion=newId where faccountingstandards='oldRefer'";


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        update(result);
        result.setLog(ResManager.loadKDString("", "TaxinfoMainUpgradeService_0", "taxc-tctb-mservice"));
        return result;
    }

    /**
     * 按旧的会计准则编码回填 t_tctb_tax_main.faccountcriterion 的会计准则id
     */
    private static String update(UpgradeResult result) {
        try {
            for (Map.Entry<String, String> entry : newId2OldRefer.entrySet()) {
                String sql = pattern.replace("newId", entry.getKey()).replace("oldRefer", entry.getValue());
                DBUtils.execute(sql);
            }
            return ResManager.loadKDString("更新会计准则或会计制度类型成功", "TaxinfoMainUpgradeService_1", "taxc-tctb-mservice");
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo(e.getLocalizedMessage());
            return e.getLocalizedMessage();
        }
    }

}
