/*
 * Lists the two query dialects with display names; getCurrentDialect reads constant names from
 * QueryDialect.
 */
package com.renritor.db.bigquery.model;

public enum BQDialect {
    SQL("Standard"),
    BIG_QUERY("Legacy");

    private final String displayName;

    BQDialect(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

}
