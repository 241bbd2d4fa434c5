/*
 * Describes one BigQuery ML model as a read-only navigator object. The constructor captures every
 * attribute once, and the annotated getters show them as properties sorted by their @Property
 * order values. Identity and data source are taken from the parent object. Fields are final and
 * refresh returns the same instance, so changed values only appear when a new object is built.
 */
package com.renritor.db.bigquery.model;

import java.util.Date;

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

/**
 * BigQuery ML model
 */
public class BQMLModel implements DBSObject, DBPQualifiedObject, DBPRefreshableObject {

    private final DBSObject parent;
    private final String name;
    private final String description;
    private final String modelType;
    private final Date creationTime;
    private final Date lastModifiedTime;
    private final Date expirationTime;
    private final String dataLocation;

    public BQMLModel(DBSObject parent,
                     String name,
                     String description,
                     String modelType,
                     Date creationTime,
                     Date lastModifiedTime,
                     Date expirationTime,
                     String dataLocation
    ) {
        this.parent = parent;
        this.name = name;
        this.description = description;
        this.modelType = modelType;
        this.creationTime = creationTime;
        this.lastModifiedTime = lastModifiedTime;
        this.expirationTime = expirationTime;
        this.dataLocation = dataLocation;
    }

    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    /**
     * Order 10 puts the description after the other properties (orders 1 to 6), even though its
     * getter is declared second.
     */
    @Property(viewable = true, order = 10)
    public String getDescription() {
        return description;
    }

    @Property(viewable = true, order = 2)
    public String getModelType() {
        return modelType;
    }

    @Property(viewable = true, order = 3)
    public Date getCreationTime() {
        return creationTime;
    }

    @Property(viewable = true, order = 4)
    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    @Property(viewable = true, order = 5)
    public Date getExpirationTime() {
        return expirationTime;
    }

    @Property(viewable = true, order = 6)
    public String getDataLocation() {
        return dataLocation;
    }

    /**
     * Always true, so the object is treated as already existing in the database.
     */
    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSObject getParentObject() {
        return parent;
    }

    /**
     * Delegates to the parent; the constructor does not check it, so a null parent fails here.
     */
    @Override
    public DBPDataSource getDataSource() {
        return parent.getDataSource();
    }

    /**
     * The name is qualified by the parent and this model only, and the context argument is not
     * used.
     */
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getFullQualifiedName(getDataSource(), new DBPNamedObject[]{parent, this});
    }

    /**
     * Nothing can be re-read into the final fields, so refreshing keeps this same object.
     */
    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        return this;
    }

}
