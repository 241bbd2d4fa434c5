/*
 * Holds localized message strings; the static block has NLS fill the matching public static fields
 * from the BQMessages bundle.
 */
package com.renritor.db.bigquery;

import org.eclipse.osgi.util.NLS;

public class BQMessages extends NLS {

    private static final String BUNDLE_NAME = "com.renritor.db.bigquery.BQMessages"; //$NON-NLS-1$

    public static String bigquery_auth_pregenerated_empty_properties_error;

    public static String bigquery_auth_credentials_reading_error;

    static {
        NLS.initializeMessages(BUNDLE_NAME, BQMessages.class);
    }

    private BQMessages() {
    }
}
