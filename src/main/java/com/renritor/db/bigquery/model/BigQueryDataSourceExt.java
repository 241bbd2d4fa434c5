/*
 * Extends the BigQuery data source so that it hands out its own BigQueryFactory for JDBC objects.
 * It also answers procedure listings from a BigQuerySchema when the data source's schema is one,
 * and falls back to the inherited lookup otherwise.
 */
package com.renritor.db.bigquery.model;

import java.util.Collection;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.bigquery.model.BigQueryDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCFactory;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class BigQueryDataSourceExt extends BigQueryDataSource {

    /**
     * Created once per data source instance, and the same factory is returned on every
     * getJdbcFactory call.
     */
    private final JDBCFactory bqFactory = new BigQueryFactory();

    public BigQueryDataSourceExt(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel);
    }

    @NotNull
    @Override
    public JDBCFactory getJdbcFactory() {
        return bqFactory;
    }

    @Override
    public Collection<? extends GenericProcedure> getProcedures(DBRProgressMonitor monitor) throws DBException {
        GenericSchema schema = getDataSource().getSchema();
        // Any other schema type, or a null schema, fails this test and goes to the inherited
        // procedure lookup.
        if (schema instanceof BigQuerySchema bqSchema) {

            return bqSchema.getProcedures(monitor);
        }
        return super.getProcedures(monitor);
    }
}
