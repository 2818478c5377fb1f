/*
 * Runs YhsEntityUpgradeBusisess.sqlUpdate inside its own new transaction and reports the outcome
 * in an UpgradeResult. If sqlUpdate throws, the transaction is marked for rollback, the stack
 * trace goes into the log and the result is set to failed.
 */
package kd.taxc.tctb.mservice.upgrade;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.taxc.tctb.business.org.YhsEntityUpgradeBusisess;

public class YhsEntityUpgradeService implements IUpgradeService{
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        // requiresNew opens a transaction separate from any the caller holds, and
        // try-with-resources closes it on every path.
        try (final TXHandle txHandle = TX.requiresNew()) {
            try {
                YhsEntityUpgradeBusisess.sqlUpdate();
                result.setLog("taxc-YhsEntityUpgradePlugin succ");
            } catch (Exception e) {
                String exceptionStackTraceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
                // The %S conversion upper-cases the whole stack trace text in the log.
                result.setLog(String.format("taxc-YhsEntityUpgradePlugin upgrade fail：%S", exceptionStackTraceMessage));
                // Marking rollback makes closing the handle undo sqlUpdate's changes instead of
                // committing them.
                txHandle.markRollback();
                result.setSuccess(false);
            }
        }
    return result; 
    }
}
