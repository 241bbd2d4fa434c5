/*
 * Exposes localized BigQuery authentication error messages, which Eclipse NLS loads into static
 * fields when the class initializes.
 */
package com.renritor.db.bigquery;

import org.eclipse.osgi.util.NLS;

public class BigQueryMessages extends NLS
{

    private static final String BUNDLE_NAME = "com.renritor.db.bigquery.BigQueryMessages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle, because NLS assigns values by field name.
     */
    public static String bigquery_auth_credentials_reading_error;
    public static String bigquery_auth_pregenerated_empty_properties_error;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, BigQueryMessages.class );
    }

    private BigQueryMessages()
    {}
}
