// Stand-in for the host's Log, over java.util.logging.
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    private Log(String name) {
        logger = Logger.getLogger(name);
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }

    public void debug(Object message) {
        log(Level.FINE, message, null);
    }

    public void debug(Object message, Throwable error) {
        log(Level.FINE, message, error);
    }

    public void error(Object message) {
        log(Level.SEVERE, message, null);
    }

    public void error(Object message, Throwable error) {
        log(Level.SEVERE, message, error);
    }

    private void log(Level level, Object message, Throwable error) {
        if (message instanceof Throwable thrown && error == null) {
            logger.log(level, thrown.getMessage(), thrown);
        } else {
            logger.log(level, String.valueOf(message), error);
        }
    }
}
