/*
 * Holds a read-only description of a BigQuery ML model under a parent object. Every field is set
 * once by the constructor and exposed through getters. The @Property order values put name, model
 * type, creation time, last-modified time, expiration time and data location first, and the
 * description last at 10. The parent supplies the data source and the first part of the qualified
 * name.
 */
package com.renritor.db.bigquery.model;

import java.util.Date;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class BigQueryMLModel implements DBSObject, DBPQualifiedObject, DBPRefreshableObject {

    @NotNull
    private final DBSObject parent;
    @NotNull
    private final String name;
    @Nullable
    private final String description;
    @NotNull
    private final String modelType;
    @Nullable
    private final Date creationTime;
    @Nullable
    private final Date lastModifiedTime;
    @Nullable
    private final Date expirationTime;
    @NotNull
    private final String dataLocation;

    /**
     * Description and the three dates may be null; parent, name, model type and data location are
     * marked non-null.
     */
    public BigQueryMLModel(@NotNull DBSObject parent, @NotNull String name, @Nullable String description, @NotNull String modelType, @Nullable Date creationTime, @Nullable Date lastModifiedTime, @Nullable Date expirationTime, @NotNull String dataLocation) {
        this.parent = parent;
        this.name = name;
        this.description = description;
        this.modelType = modelType;
        this.creationTime = creationTime;
        this.lastModifiedTime = lastModifiedTime;
        this.expirationTime = expirationTime;
        this.dataLocation = dataLocation;
    }

    @Property(viewable = true, order = 1)
    @NotNull
    @Override
    public String getName() {
        return this.name;
    }

    @Property(viewable = true, order = 10)
    @Nullable
    public String getDescription() {
        return this.description;
    }

    @Property(viewable = true, order = 2)
    @NotNull
    public String getModelType() {
        return this.modelType;
    }

    @Property(viewable = true, order = 3)
    @NotNull
    public Date getCreationTime() {
        return this.creationTime;
    }

    @Property(viewable = true, order = 4)
    @NotNull
    public Date getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    @Property(viewable = true, order = 5)
    @Nullable
    public Date getExpirationTime() {
        return this.expirationTime;
    }

    @Property(viewable = true, order = 6)
    @NotNull
    public String getDataLocation() {
        return this.dataLocation;
    }

    /**
     * Always reports the model as persisted.
     */
    @Override
    public boolean isPersisted() {
        return true;
    }

    @Nullable
    @Override
    public DBSObject getParentObject() {
        return this.parent;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        // The data source is whatever the parent returns.
        return this.parent.getDataSource();
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(@NotNull DBPEvaluationContext context) {
        // DBUtils builds the name from two parts, the parent first and then this model, using the
        // data source for separators and quoting.
        return DBUtils.getFullQualifiedName(this.getDataSource(), new DBPNamedObject[]{this.parent, this});
    }

    @Nullable
    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Nothing is reloaded: the same instance comes back, so the fields keep the values given
        // at construction.
        return this;
    }
}
