// Stand-in for the host's GenericSchema.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericSchema extends GenericObjectContainer {

    /**
     * Labels the schema property with the driver's own term for schemas.
     */
    public static class SchemaNameTermProvider {
    }

    private final GenericCatalog catalog;
    private final String name;

    public GenericSchema(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) {
        super(dataSource);
        this.catalog = catalog;
        this.name = schemaName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBSObject getParentObject() {
        return catalog != null ? catalog : getDataSource();
    }

    @Override
    public GenericCatalog getCatalog() {
        return catalog;
    }

    @Override
    public GenericSchema getSchema() {
        return this;
    }
}
