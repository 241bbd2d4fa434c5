// Stand-in for the host's org.jkiss.utils.CommonUtils: the helpers the plug-in calls.
package org.jkiss.utils;

import java.util.Collection;
import java.util.Collections;

public class CommonUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean toBoolean(Object value) {
        return value != null && toBoolean(value.toString(), false);
    }

    public static boolean toBoolean(String value, boolean defaultValue) {
        return isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        if (isEmpty(name)) {
            return defaultValue;
        }
        try {
            // The name is used as given, where the host's CommonUtils trims it first, so " TABLE "
            // gives the default here but TABLE there.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static <T> Collection<T> safeCollection(Collection<T> collection) {
        return collection == null ? Collections.emptyList() : collection;
    }

    @SafeVarargs
    public static <T> T[] array(T... items) {
        return items;
    }
}
