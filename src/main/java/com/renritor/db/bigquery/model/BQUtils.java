/*
 * Static helpers that pick the current SQL dialect, build a User-Agent header for client calls and
 * test a driver id.
 */
package com.renritor.db.bigquery.model;

import com.google.api.gax.rpc.FixedHeaderProvider;
import com.google.api.gax.rpc.HeaderProvider;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class BQUtils {

    public static BQDialect getCurrentDialect(DBSObject sourceObject) {
        // Objects whose data source is not a BQDataSourcePro fall back to the standard SQL
        // dialect.
        return sourceObject.getDataSource() instanceof BQDataSourcePro ds ? ds.getCurrentDialect() : BQDialect.SQL;
    }

    public static HeaderProvider createBigQueryHeaderProvider() {
        // Gives a lower-case user-agent header of the form Product_Name/<version> followed by a
        // fixed tag, with any spaces in the product name turned into underscores.
        return FixedHeaderProvider.create("User-Agent".toLowerCase(),
            "%s/%s (GPN:DBeaver;)".formatted(GeneralUtils.getProductName().replace(' ', '_'),
                GeneralUtils.getProductVersion()));
    }

    public static boolean isLegacyDriver(@NotNull DBPDriver driver) {
        // A case-sensitive substring match on the driver id.
        return driver.getId().contains("simba");
    }
}
