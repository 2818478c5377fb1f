// Replacement for the tax cloud's shared module (kd.taxc.common): the base of a form that runs an upgrade service
// when a person clicks its run button (btnok), and shows the upgrade's result; the service keeps a log as it runs.
package kd.taxc.common.upgrade;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;

public abstract class AbstractUpgradeFormPlugin extends AbstractFormPlugin implements IUpgradeService {

    protected static final String INFO = "INFO";
    protected static final String ERROR = "ERROR";
    protected static final String SUCCESS_INFO = "SUCCESS";
    protected static final String ERROR_INFO = "ERROR";

    /** The log of the run. */
    protected final StringBuilder logs = new StringBuilder();
    /** What the run works on now (told in the log when it fails). */
    protected String currentData = "";

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    protected void addLog(String level, String message) {
        logs.append(level).append(": ").append(message).append('\n');
    }

    protected String getStackTraceMessage(Throwable t) {
        return ExceptionUtils.getExceptionStackTraceMessage(t);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            logs.setLength(0);
            UpgradeResult result = getService().beforeExecuteSqlWithResult(null, null, null, null);
            if (result.isSuccess()) {
                getView().showSuccessNotification(result.getLog());
            } else {
                getLogger().error(result.getErrorInfo());
                getView().showErrorNotification(result.getErrorInfo());
            }
        }
    }
}
