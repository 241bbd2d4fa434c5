// Part of the BigQuery stand-in: the STRUCT (java.sql.Struct) and ARRAY (java.sql.Array) values its
// drivers give.
package bqstandin;

import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Struct;
import java.util.Arrays;

final class StandInValues {

    static Struct struct(Object[] attributes) {
        return (Struct) Proxy.newProxyInstance(Struct.class.getClassLoader(), new Class<?>[]{Struct.class}, (proxy, method, args) ->
            switch (method.getName()) {
                case "getAttributes" -> attributes.clone();
                case "getSQLTypeName" -> "STRUCT";
                case "toString" -> Arrays.deepToString(attributes);
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }

    static Array array(Object[] items) {
        return (Array) Proxy.newProxyInstance(Array.class.getClassLoader(), new Class<?>[]{Array.class}, (proxy, method, args) ->
            switch (method.getName()) {
                // Every getArray overload returns all the items, so getArray(index, count) ignores
                // its slice here, unlike JDBC, where it returns count items from the 1-based
                // index.
                case "getArray" -> items.clone();
                case "getBaseTypeName" -> "ARRAY";
                case "free" -> null;
                case "toString" -> Arrays.deepToString(items);
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }
}
