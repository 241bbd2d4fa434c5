// Stand-in for the host's DBDatabaseException: a database error reported by a data source.
package org.jkiss.dbeaver;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBDatabaseException extends DBException {

    public DBDatabaseException(Throwable cause, DBPDataSource dataSource) {
        super(cause, dataSource);
    }
}
