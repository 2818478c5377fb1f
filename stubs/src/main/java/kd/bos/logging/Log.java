// Stand-in for the Kingdee Cosmic platform (host): the logger interface of kd.bos.logging.
package kd.bos.logging;

/**
 * A logger. Messages may hold "{}" placeholders, filled from the arguments in order;
 * a trailing Throwable argument is logged with its stack trace.
 */
public interface Log {

    void debug(String msg);

    void debug(String msg, Throwable t);

    void debug(String format, Object... args);

    void info(String msg);

    void info(String msg, Throwable t);

    void info(String format, Object... args);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void warn(String format, Object... args);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(String format, Object... args);
}
