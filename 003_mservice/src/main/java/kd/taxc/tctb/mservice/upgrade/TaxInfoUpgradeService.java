/*
 * Runs the tax-type initial sync task before upgrade SQL is executed and reports the outcome as an
 * UpgradeResult. Any exception becomes a failed result whose log and error info both carry the
 * stack trace.
 */
package kd.taxc.tctb.mservice.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tctb.business.util.UpgradeUtil;

public class TaxInfoUpgradeService implements IUpgradeService {

    private static final String TAXTYPE_CARD_DATA_UPGRADE_SUCCESS = "TAXTYPE CARD DATA Upgrade SUCCESS!";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = TAXTYPE_CARD_DATA_UPGRADE_SUCCESS;
        String info = TAXTYPE_CARD_DATA_UPGRADE_SUCCESS;

        // On success the log and error info both keep the fixed success message; on failure both
        // are replaced by the same stack trace text.
        try {
            UpgradeUtil.executeInitSyncTask();
        } catch (Exception e) {
            success = false;
            log = getStackTraceMessage(e);
            info = log;
        }

        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);

        return result;
    }

    /**
     * Appends each stack frame's text followed by a newline. The exception message itself is not
     * included, and an empty trace yields an empty string.
     */
    private String getStackTraceMessage(Exception ex) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackArray = ex.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element).append('\n');
        }
        return sb.toString();
    }
}
