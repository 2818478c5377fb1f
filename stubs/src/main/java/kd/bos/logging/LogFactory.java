// Stand-in for the Kingdee Cosmic platform (host): the logger factory, writing through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void debug(String msg) {
            write(Level.FINE, msg, null);
        }

        @Override
        public void debug(String msg, Throwable t) {
            write(Level.FINE, msg, t);
        }

        @Override
        public void debug(String format, Object... args) {
            log(Level.FINE, format, args);
        }

        @Override
        public void info(String msg) {
            write(Level.INFO, msg, null);
        }

        @Override
        public void info(String msg, Throwable t) {
            write(Level.INFO, msg, t);
        }

        @Override
        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        @Override
        public void warn(String msg) {
            write(Level.WARNING, msg, null);
        }

        @Override
        public void warn(String msg, Throwable t) {
            write(Level.WARNING, msg, t);
        }

        @Override
        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        @Override
        public void error(String msg) {
            write(Level.SEVERE, msg, null);
        }

        @Override
        public void error(String msg, Throwable t) {
            write(Level.SEVERE, msg, t);
        }

        @Override
        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args);
        }

        private void log(Level level, String format, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Object[] values = args == null ? new Object[0] : args;
            StringBuilder sb = new StringBuilder();
            int used = 0;
            int from = 0;
            String text = String.valueOf(format);
            int at;
            while (used < values.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(values[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            Throwable thrown = null;
            if (used < values.length && values[values.length - 1] instanceof Throwable) {
                thrown = (Throwable) values[values.length - 1];
            }
            write(level, sb.toString(), thrown);
        }

        private void write(Level level, String msg, Throwable thrown) {
            logger.logp(level, logger.getName(), null, msg, thrown);
        }
    }
}
