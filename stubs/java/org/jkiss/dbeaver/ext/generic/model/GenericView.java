// Stand-in for the host's GenericView.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GenericView extends GenericTableBase {
    public GenericView(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        super(container, name, tableType, dbResult);
    }

    @Override
    public boolean isView() {
        return true;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return getDataSource().getMetaModel().getViewDDL(monitor, this, options);
    }
}
