// Stand-in for the Kingdee Cosmic platform (host): a multi-language text field's value (Chinese only). The
// fields an entity declares in "locales" hold it; its text is the value in the current language.
package kd.bos.dataentity.entity;

public class OrmLocaleValue {

    private final String localeValue;

    public OrmLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
