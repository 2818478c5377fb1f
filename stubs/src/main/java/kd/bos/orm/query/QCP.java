// Stand-in for the Kingdee Cosmic platform (host): the compare operators of a QFilter.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String in = "in";
    public static final String is_null = "is null";

    private QCP() {
    }
}
