package com.renritor.db.bigquery;

import com.renritor.db.bigquery.model.BQDialect;

public class BQConstantsPro {

    /**
     * Dialect used when the QueryDialect property is unset or names no dialect: Standard SQL.
     */
    public static final BQDialect DEFAULT_DIALECT = BQDialect.SQL;

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private BQConstantsPro() {
    }
}
