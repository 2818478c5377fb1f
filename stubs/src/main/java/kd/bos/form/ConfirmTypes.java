// Stand-in for the Kingdee Cosmic platform (host): the kinds of confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
