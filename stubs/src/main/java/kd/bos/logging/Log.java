// Stand-in for the Kingdee Cosmic platform (host): the logger interface of kd.bos.logging.
package kd.bos.logging;

/** A logger; "{}" in a message is filled from the arguments in order. */
public interface Log {

    /**
     * This stub has info and error only, unlike the platform's Log, which also has debug and warn.
     */
    void info(String msg);

    void info(String format, Object... args);

    void error(String msg, Throwable t);

    void error(String format, Object... args);

    default void error(Throwable t) {
        error(String.valueOf(t), t);
    }
}
