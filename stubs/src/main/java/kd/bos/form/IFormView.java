// Stand-in for the Kingdee Cosmic platform (host): a form's view, what a person sees of an open form.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IPageCache getPageCache();

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int row);

    void returnDataToParent(Object data);

    void close();

    default void showMessage(String message) {
        showMessage(message, null, MessageTypes.Default);
    }

    default void showSuccessNotification(String message, int duration) {
        // Duration ignored here; the platform shows the notification that long.
        showSuccessNotification(message);
    }

    default void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, ConfirmTypes.Default, listener);
    }

    /** A confirm box with a detail and its buttons' names (by MessageBoxResult value). */
    default void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                             ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Detail and button names dropped here; the platform shows both in the box.
        showConfirm(message, options, type, listener);
    }

    void showOperationResult(OperationResult result);

    default void showOperationResult(OperationResult result, String operateName) {
        showOperationResult(result);
    }

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    /** The id of the page the form is open in. */
    String getPageId();

    /** The open form of this page id (this form or one it opened), null when none. */
    IFormView getView(String pageId);

    /** Sends what a child form changed to the client; nothing is drawn. */
    default void sendFormAction(IFormView view) {
    }

    /** A service of the view: its plug-ins (FormViewPluginProxy) or the client (IClientViewProxy). */
    Object getService(Class<?> type);
}
