// Stand-in for the Kingdee Cosmic platform (host): sends actions to the client; nothing is drawn, the control's state keeps what was set.
package kd.bos.mvc.form;

import java.util.Arrays;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class ClientViewProxy implements IClientViewProxy {

    private final IFormView view;

    public ClientViewProxy(IFormView view) {
        this.view = view;
    }

    public void invokeControlMethod(String key, String methodName, Object... args) {
        Control control = view.getControl(key);
        if (control != null) {
            // Keeps the arguments of only the last call of each method, as text; a key with no
            // control is ignored.
            control.getState().put(methodName, Arrays.deepToString(args));
        }
    }
}
