// Stand-in for the host's GeneralUtils: the name and version of the running host program.
package org.jkiss.dbeaver.utils;

public class GeneralUtils {

    /**
     * This reads a system property with a fixed fallback, unlike the host, which reports the
     * running product's own name.
     */
    public static String getProductName() {
        return System.getProperty("host.product.name", "BigQuery Example Host");
    }

    public static String getProductVersion() {
        return System.getProperty("host.product.version", "1.0.0");
    }
}
