// Stand-in for the Kingdee Cosmic platform (host): an operation of a form is about to run (a plug-in may cancel it).
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.FormOperate;

public class BeforeDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;
    private boolean cancel;

    public BeforeDoOperationEventArgs(FormOperate source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
