// Stand-in for the host's DBException.
package org.jkiss.dbeaver;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBException(Throwable cause, DBPDataSource dataSource) {
        super(cause.getMessage(), cause);
    }
}
