/*
 * Represents a BigQuery project as a catalog, adding nothing to the generic catalog it extends.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;

public class BQProject extends GenericCatalog {

    public BQProject(GenericDataSource dataSource, String catalogName)
    {
        super(dataSource, catalogName);
    }

}
