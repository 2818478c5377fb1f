/*
 * Upgrade hook that runs YhsEntityUpgradeBusisess.sqlUpdate through update inside a new
 * transaction and reports the outcome as an UpgradeResult. Progress and error text go into the
 * inherited logs buffer, which becomes the result's log. A failure rolls the transaction back and
 * is turned into a failed result carrying the stack trace.
 */
package kd.taxc.tctb.upgradeservice;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.tctb.business.org.YhsEntityUpgradeBusisess;

public class YhsEntityUpgradePlugin extends AbstractUpgradeFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(YhsEntityUpgradePlugin.class);

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        boolean success = true;
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;
        addLog(INFO, "DATA UPGRADE START");
        long startTime = System.currentTimeMillis();
        // Catches any Throwable, including the exception update rethrows after marking rollback,
        // so the caller gets a failed result instead of an exception.
        try {
            update();
        } catch (Throwable t) {
            success = false;
            // The base-class currentData is put before both the short log text and the full stack
            // trace.
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(t);
            LOGGER.error(ERROR_INFO, t);
        }
        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S", System.currentTimeMillis() - startTime));
        logs.append(log);
        logs.append('\n');
        result.setLog(logs.toString());
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    public void update() {

        // The separate transaction comes from requiresNew, and try-with-resources closes the
        // handle however the block exits.
        try (TXHandle txHandle = TX.requiresNew()) {

            try {
                YhsEntityUpgradeBusisess.sqlUpdate();
                addLog(INFO, "taxc-YhsEntityUpgradePlugin succ");
            } catch (Exception e) {
                String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
                addLog(ERROR, String.format("taxc-YhsEntityUpgradePlugin upgrade fail:：%S", exceptionStackTraceMessage));
                // Marks rollback before rethrowing, so the caller still records the failure.
                txHandle.markRollback();
                throw e;
            }

        }

    }

}
