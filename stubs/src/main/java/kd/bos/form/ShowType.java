// Stand-in for the Kingdee Cosmic platform (host): the ways a form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, NonModal, Floating, InContainer
}
