/*
 * Presents a BigQuery column's parsed type as a DBeaver data type that is also an entity, so that
 * struct fields can be browsed as attributes. getAttributes turns each field of a struct sub-type
 * into a SubTypeAttribute. Each attribute's getDataType wraps struct and array sub-types in a new
 * BigQueryTableColumnDataTypeNested, so the type tree is walked one level per call. Scalar
 * sub-types are resolved by name through the data source's local types. The tableColumn and
 * subType fields are set once in the constructor and shared with subclasses.
 */
package com.renritor.db.bigquery.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSTypedObjectEx;

public abstract class BigQueryTableColumnDataTypeAbstract extends AbstractDataType<BQDataSourcePro> implements DBSEntity {
    protected BQTableColumn tableColumn;
    protected BigQueryTypeNameParser.SubType subType;

    /**
     * Non-static inner class, so each attribute reaches the enclosing type's data source and table
     * column.
     */
    private class SubTypeAttribute extends AbstractAttribute implements DBSTypedObjectEx, DBSEntityAttribute {
        private final BigQueryTypeNameParser.SubType subType;

        public SubTypeAttribute(String name, BigQueryTypeNameParser.SubType subType, int position) {
            this.subType = subType;
            this.name = name;
            this.ordinalPosition = position;
            String fullTypeName = subType.getName();
            // Only the direct item's name is appended, so an array of STRING is named
            // "ARRAY<STRING>" and deeper array nesting is not spelled out.
            if (subType instanceof BigQueryTypeNameParser.ArrayType arrayType) {
                fullTypeName = fullTypeName + "<" + arrayType.getItemType().getName() + ">";
            }
            this.typeName = fullTypeName;
        }

        @Nullable
        @Override
        public String getDefaultValue() {
            return null;
        }

        @NotNull
        @Override
        public DBSEntity getParentObject() {
            return BigQueryTableColumnDataTypeAbstract.this;
        }

        @Override
        public BQDataSourcePro getDataSource() {
            return BigQueryTableColumnDataTypeAbstract.this.getDataSource();
        }

        @NotNull
        @Override
        public DBPDataKind getDataKind() {
            // A name with no matching local type is treated as STRING data.
            DBSDataType dataType = getDataSource().getLocalDataType(subType.getName());
            return dataType != null ? dataType.getDataKind() : DBPDataKind.STRING;
        }

        @Nullable
        @Override
        public DBSDataType getDataType() {
            // Each call builds a fresh nested wrapper; nothing is cached between calls.
            if (subType instanceof BigQueryTypeNameParser.StructType) {
                return new BigQueryTableColumnDataTypeNested(BigQueryTableColumnDataTypeAbstract.this.tableColumn, subType);
            }
            if (subType instanceof BigQueryTypeNameParser.ArrayType) {
                return new BigQueryTableColumnDataTypeNested(BigQueryTableColumnDataTypeAbstract.this.tableColumn, subType);
            }
            // Scalars come straight from the local type registry and may be null if the name is
            // unknown.
            return getDataSource().getLocalDataType(subType.getName());
        }

    }

    public BigQueryTableColumnDataTypeAbstract(BQTableColumn tableColumn, BigQueryTypeNameParser.SubType subType) {
        // The base type needs the data source, taken from the column, so tableColumn must not be
        // null.
        super(tableColumn.getDataSource());
        this.tableColumn = tableColumn;
        this.subType = subType;
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TYPE;
    }

    @Nullable
    @Override
    public List<? extends DBSEntityAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) {
        // Only structs expose attributes; arrays and scalars return null.
        if (subType instanceof BigQueryTypeNameParser.StructType structType) {
            Map<String, BigQueryTypeNameParser.SubType> items = structType.getNestedItems();
            ArrayList<SubTypeAttribute> attributes = new ArrayList<>(items.size());
            for (Map.Entry<String, BigQueryTypeNameParser.SubType> item : items.entrySet()) {
                // attributes.size() is read before the add, giving 0-based positions: the first
                // field gets 0 and the second gets 1, in the map's iteration order.
                attributes.add(new SubTypeAttribute(item.getKey(), item.getValue(), attributes.size()));
            }
            return attributes;
        }
        return null;
    }

    @Nullable
    @Override
    public DBSDataType getComponentType(@NotNull DBRProgressMonitor monitor) throws DBException {
        if (subType instanceof BigQueryTypeNameParser.ArrayType arrayType) {
            BigQueryTypeNameParser.SubType itemType = arrayType.getItemType();
            // Strips every array level, so an array of arrays of INT64 yields an INT64 component
            // rather than an inner array.
            while (itemType instanceof BigQueryTypeNameParser.ArrayType nestedArrayType) {
                itemType = nestedArrayType.getItemType();
            }
            return new BigQueryTableColumnDataTypeNested(tableColumn, itemType);
        }
        // Non-array types fall back to the inherited component type.
        return super.getComponentType(monitor);
    }

    @Nullable
    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        // Lookup by name always returns null, whatever getAttributes would list.
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    /**
     * Parses a sample struct type string and prints the result; nextSubType yields the sub-type
     * object, which parse then fills from the same parser.
     */
    public static void main(String[] args) {
        BigQueryTypeNameParser parser = new BigQueryTypeNameParser("STRUCT<ID ARRAY<STRING>, Name ARRAY<STRING>, Alias ARRAY<STRING>, Parent ARRAY<STRING>, Target ARRAY<STRING>, Gap ARRAY<STRING>, Derives_from ARRAY<STRING>, Note ARRAY<STRING>, Dbxref ARRAY<STRING>, Ontology_term ARRAY<BOOL>, vendor ARRAY<STRUCT<key STRING, value ARRAY<STRING>>>>");
        BigQueryTypeNameParser.SubType subType = parser.nextSubType();
        subType.parse(parser);
        System.out.println(subType);
    }
}
