// Stand-in for the Kingdee Cosmic platform (host): how a person answered a confirm box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    /** The answer's number, the key of its button's name. */
    public int getValue() {
        return ordinal();
    }
}
