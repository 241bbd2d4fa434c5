/*
 * Holds one name and value of a query execution trace, both fixed at construction and returned
 * exactly as given, null included.
 */
package com.renritor.db.bigquery.model.data;

import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;

/**
 * One named value of a query trace, shown as text.
 */
public class BQQueryTraceProperty implements DBCTraceProperty {

    private final String name;
    private final String value;

    public BQQueryTraceProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
