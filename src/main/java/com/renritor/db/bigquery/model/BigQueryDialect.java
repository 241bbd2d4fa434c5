/*
 * Lists two query dialects, each carrying the display name passed to its constructor.
 */
package com.renritor.db.bigquery.model;

public enum BigQueryDialect {
    SQL("Standard"),
    BIG_QUERY("Legacy");

    BigQueryDialect(String displayName) {
        this.displayName = displayName;
    }

    private final String displayName;

    public String getDisplayName() {
        return displayName;
    }

}
