package com.renritor.db.bigquery.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BQTypeNameParserTest {

    /**
     * This follows the handler's two steps: take the first sub-type, then let it parse its own
     * parameters from the same parser.
     */
    private static BQTypeNameParser.SubType parse(String typeName) {
        BQTypeNameParser parser = new BQTypeNameParser(typeName);
        BQTypeNameParser.SubType subType = parser.nextSubType();
        subType.parse(parser);
        return subType;
    }

    @Test
    void parsesArrayOfStructWithNestedArray() {
        BQTypeNameParser.ArrayType array = assertInstanceOf(BQTypeNameParser.ArrayType.class,
            parse("ARRAY<STRUCT<key STRING, value ARRAY<STRING>>>"));
        BQTypeNameParser.StructType struct = assertInstanceOf(BQTypeNameParser.StructType.class, array.getItemType());
        Map<String, BQTypeNameParser.SubType> fields = struct.getNestedItems();
        assertEquals(List.of("key", "value"), List.copyOf(fields.keySet()));
        assertEquals("STRING", fields.get("key").getName());
        BQTypeNameParser.ArrayType value = assertInstanceOf(BQTypeNameParser.ArrayType.class, fields.get("value"));
        assertEquals("STRING", value.getItemType().getName());
        // an array exposes the fields of its struct items
        assertEquals(fields, array.getNestedItems());
    }

    @Test
    void parsesSimpleType() {
        BQTypeNameParser.SubType type = parse("STRING");
        assertInstanceOf(BQTypeNameParser.SimpleType.class, type);
        assertEquals("STRING", type.getName());
        // A simple type has null nested items, not an empty map, unlike a struct with no fields.
        assertNull(type.getNestedItems());
    }

    @Test
    void parsesNestedArraysAndStructsInsideArrays() {
        BQTypeNameParser.ArrayType outer = assertInstanceOf(BQTypeNameParser.ArrayType.class, parse("ARRAY<ARRAY<INT64>>"));
        BQTypeNameParser.ArrayType inner = assertInstanceOf(BQTypeNameParser.ArrayType.class, outer.getItemType());
        assertEquals("INT64", inner.getItemType().getName());

        // the field after a struct inside an array is read from where that struct ended
        BQTypeNameParser.SubType struct = parse("STRUCT<a ARRAY<STRUCT<b INT64, c ARRAY<STRING>>>, d STRING>");
        assertEquals(List.of("a", "d"), List.copyOf(struct.getNestedItems().keySet()));
        assertEquals("STRING", struct.getNestedItems().get("d").getName());
        // toString gives back the full type name as written, nested types included.
        assertEquals("STRUCT<a ARRAY<STRUCT<b INT64, c ARRAY<STRING>>>, d STRING>", struct.toString());
    }

    @Test
    void readsFieldsAfterParameterizedTypes() {
        // The comma inside NUMERIC(10, 2) must not end the field, and the field's name leaves off
        // its parameters.
        Map<String, BQTypeNameParser.SubType> fields = parse("STRUCT<code STRING(10), price NUMERIC(10, 2), note STRING>").getNestedItems();
        assertEquals(List.of("code", "price", "note"), List.copyOf(fields.keySet()));
        assertEquals("NUMERIC", fields.get("price").getName());
    }

    @Test
    void endsAStructWhereAFieldTypeIsMissing() {
        // STRUCT<INT64> has no name and type pair, so field a gets an empty field map and parsing
        // goes on with b.
        BQTypeNameParser.SubType struct = parse("STRUCT<a STRUCT<INT64>, b STRING>");
        assertEquals(List.of("a", "b"), List.copyOf(struct.getNestedItems().keySet()));
        assertEquals(Map.of(), struct.getNestedItems().get("a").getNestedItems());
    }
}
