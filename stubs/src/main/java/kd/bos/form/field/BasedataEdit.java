// Stand-in for the Kingdee Cosmic platform (host): a basedata (F7) field; its F7 select events go to its listeners.
package kd.bos.form.field;

import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        getListeners().add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        getListeners().add(listener);
    }
}
