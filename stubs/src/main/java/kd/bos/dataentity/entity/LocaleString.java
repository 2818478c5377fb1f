// Stand-in for the Kingdee Cosmic platform (host): a multi-language text (Chinese only).
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /** The text in the current language. */
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
