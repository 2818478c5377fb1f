// Stand-in for the Kingdee Cosmic platform (host): the edit control of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        getState().put("mustinput", mustInput);
    }

    public void setVisible(String key, boolean visible) {
        getState().put("visible", visible);
    }
}
