/*
 * Turns type text such as ARRAY<STRUCT<key STRING, value STRING>> into a tree of SubType nodes,
 * using a single cursor over the string. nextSubType reads one name and only builds an empty node;
 * calling parse on that node then consumes its brackets and children by calling nextSubType and
 * parse again for each field or item. The two calls must therefore always come in that order.
 * Because every node advances the same cursor, one parser instance serves one pass over one
 * string, and toString rebuilds the type text from the finished tree.
 */
package com.renritor.db.bigquery.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.utils.CommonUtils;

/*
* Parses type names like
* ARRAY<STRUCT<key STRING, value STRING>>
* STRUCT<count_star INT, count_distinct_c24 INT>>
* STRING
* */
public class BQTypeNameParser {

    public abstract static class SubType {
        private final String name;

        public SubType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract Map<String, SubType> getNestedItems();

        /**
         * The type text of this node and its contents, such as ARRAY<STRUCT<key STRING>>.
         */
        @Override
        public String toString() {
            return name;
        }

        public abstract void parse(BQTypeNameParser parser);
    }

    public static class StructType extends SubType {

        /**
         * Insertion-ordered, so fields keep their declaration order; a repeated field name keeps
         * its first place but takes the later type.
         */
        private final Map<String, SubType> fields = new LinkedHashMap<>();

        public StructType() {
            super("STRUCT");
        }

        @Override
        public String toString() {
            StringJoiner text = new StringJoiner(", ", "STRUCT<", ">");
            fields.forEach((fieldName, type) -> text.add(fieldName + " " + type));
            return text.toString();
        }

        @Override
        public Map<String, SubType> getNestedItems() {
            return fields;
        }

        @Override
        public void parse(BQTypeNameParser parser) {
            // Consumes the opening '<'. Each field is then a name followed by a type, and the
            // struct's own '>' is consumed when nextIdentifier returns null, which ends the loop.
            parser.skipTypeDeclaration();

            for (; ; ) {
                String fieldName = parser.nextIdentifier();
                if (CommonUtils.isEmpty(fieldName)) {
                    break;
                }
                SubType item = parser.nextSubType();
                // A '>' where the field type belongs, as in STRUCT<INT64>, ends the struct.
                if (item == null) {
                    break;
                }
                fields.put(fieldName, item);

                item.parse(parser);
            }
        }
    }

    public static class ArrayType extends SubType {

        private SubType itemType;

        public ArrayType() {
            super("ARRAY");
        }

        @Override
        public String toString() {
            return "ARRAY<" + itemType + ">";
        }

        @Override
        public Map<String, SubType> getNestedItems() {
            return itemType.getNestedItems();
        }

        public SubType getItemType() {
            return itemType;
        }

        @Override
        public void parse(BQTypeNameParser parser) {
            // Tracing ARRAY<STRING>: the first skip consumes '<', reading the item stops at '>',
            // and the second skip consumes that '>'. When the item is a struct, it has already
            // eaten its own '>', so the second skip takes the array's closing one.
            parser.skipTypeDeclaration();

            itemType = parser.nextSubType();
            itemType.parse(parser);

            parser.skipTypeDeclaration();
        }
    }

    public static class SimpleType extends SubType {

        public SimpleType(String name) {
            super(name);
        }

        @Override
        public Map<String, SubType> getNestedItems() {
            return null;
        }

        @Override
        public void parse(BQTypeNameParser parser) {
        }
    }


    private final String typeName;
    /**
     * The read position into typeName, shared by all nodes; it only ever moves forward.
     */
    private int curIndex = 0;

    public BQTypeNameParser(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Skips whitespace, '<' and ',' before a name, while a '>' found there is consumed and
     * reported as null to close the enclosing struct. The name then runs over Java identifier
     * characters, so STRUCT<a INT64> yields STRUCT, a and INT64 in turn. A name that runs to the
     * end of the text is returned without moving the cursor.
     */
    String nextIdentifier() {
        for (int i = curIndex; i < typeName.length(); i++) {
            char c = typeName.charAt(i);
            if (Character.isWhitespace(c) || c == '<' || c == ',') {
                curIndex++;
            } else if (c == '>') {
                curIndex++;
                return null;
            } else {
                break;
            }
        }
        for (int i = curIndex; i < typeName.length(); i++) {
            char c = typeName.charAt(i);
            if (!Character.isJavaIdentifierPart(c)) {
                String identifier = typeName.substring(curIndex, i);
                // Type parameters, as in STRING(10) or NUMERIC(10, 2), are passed over.
                int close = typeName.indexOf(')', i);
                curIndex = c == '(' && close > 0 ? close + 1 : i;
                return identifier;
            }
        }
        return typeName.substring(curIndex);
    }

    /**
     * Moves the cursor just past the next '<' or '>', passing over spaces and other punctuation,
     * but leaves it where it is if a letter or digit comes first.
     */
    public void skipTypeDeclaration() {
        for (int i = curIndex; i < typeName.length(); i++) {
            char c = typeName.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                return;
            } else if (c == '<' || c == '>') {
                curIndex = i + 1;
                break;
            }
        }
    }

    /*
    * Parses sub-type ARRAY<STRUCT<NAME <>, key STRING, value STRING>>
    * */
    public SubType nextSubType() {
        String shortTypeName = nextIdentifier();
        if (shortTypeName == null) {
            return null;
        }
        SubType type;
        // Only the exact upper-case names STRUCT and ARRAY get container nodes; any other name,
        // including lower-case struct, becomes a leaf.
        switch (shortTypeName) {
            case "STRUCT": type = new StructType(); break;
            case "ARRAY": type = new ArrayType(); break;
            default:
                type = new SimpleType(shortTypeName); break;
        }
        return type;
    }
}
