/*
 * Parses a BigQuery column type string such as ARRAY<STRUCT<a INT64>> into a tree of SubType
 * nodes. One parser holds the text and a cursor. nextSubType reads a name and creates an empty
 * node, and that node's parse call then consumes its own contents from the same cursor, so nodes
 * must be parsed in the order they are read. toString on the root rebuilds the type text.
 */
package com.renritor.db.bigquery.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.utils.CommonUtils;

public class BigQueryTypeNameParser {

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

        public abstract void parse(BigQueryTypeNameParser parser);
    }

    public static class StructType extends SubType {
        /**
         * Insertion order keeps fields in declaration order for toString; a repeated field name
         * keeps its first position but takes the later type.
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

        /**
         * Skips the opening '<', then reads name and type pairs until nextIdentifier returns null
         * or an empty string at a '>' or at the end of the text; each field's own parse runs
         * before the next name is read.
         */
        @Override
        public void parse(BigQueryTypeNameParser parser) {
            parser.skipTypeDeclaration();
            for (;;) {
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

        /**
         * Delegates to the item type, so an array of a simple type returns null, as SimpleType
         * does.
         */
        @Override
        public Map<String, SubType> getNestedItems() {
            return itemType.getNestedItems();
        }

        public SubType getItemType() {
            return itemType;
        }

        /**
         * Trace for ARRAY<STRUCT<a INT64>>: after reading ARRAY the cursor is at index 5 on '<'
         * and moves to 6. The struct reads a and INT64 and then ends by consuming its '>' at index
         * 20. The final skip consumes the array's '>' at index 21.
         */
        @Override
        public void parse(BigQueryTypeNameParser parser) {
            parser.skipTypeDeclaration();
            this.itemType = parser.nextSubType();
            this.itemType.parse(parser);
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
        public void parse(BigQueryTypeNameParser parser) {

        }
    }

    private final String typeName;
    /**
     * Shared cursor into typeName, moved only forward by nextIdentifier and skipTypeDeclaration
     * and never reset, so a parser serves one pass.
     */
    private int curIndex = 0;

    public BigQueryTypeNameParser(String typeName) {
        this.typeName = typeName;
    }

    /**
     * First skips whitespace, '<' and ','; a '>' met there is consumed and null is returned to
     * mark the end of a list. The name then runs over Java identifier characters, and reaching the
     * end of the text returns the rest, which is empty when nothing is left.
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
     * Moves the cursor past the first '<' or '>' found from the current position, but leaves it
     * unchanged when a letter or digit comes first or no bracket remains.
     */
    public void skipTypeDeclaration() {
        for (int i = curIndex; i < typeName.length(); i++) {
            char c = typeName.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                return;
            } else if (c == '<' || c == '>') {
                curIndex = (i + 1);
                break;
            }
        }
    }

    public SubType nextSubType() {
        String shortTypeName = nextIdentifier();
        if (shortTypeName == null) {
            return null;
        }
        // Matching is case-sensitive, so lowercase struct or array becomes a SimpleType.
        switch (shortTypeName) {
            case "STRUCT":
                return new StructType();
            case "ARRAY":
                return new ArrayType();
            default:
                return new SimpleType(shortTypeName);
        }
    }

}
