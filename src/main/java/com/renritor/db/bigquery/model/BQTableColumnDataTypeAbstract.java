/*
 * Exposes one node of a parsed column type tree as a metadata entity, so that STRUCT fields appear
 * as attributes and ARRAY elements as a component type. The node is a BQTypeNameParser.SubType
 * paired with the column that owns it. getAttributes wraps each struct field in an inner
 * attribute, and that attribute's getDataType wraps struct or array children in a new
 * BQTableColumnDataTypeNested, so the tree is walked lazily, one level per call. Simple leaves
 * resolve to the data source's registered local types, while keys, constraints and associations
 * come back as null.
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

public abstract class BQTableColumnDataTypeAbstract
    extends AbstractDataType<BQDataSourcePro>
    implements DBSEntity
{
    /**
     * Owning column, handed on to every nested wrapper so that all levels of the tree share one
     * column and data source.
     */
    protected BQTableColumn tableColumn;
    protected BQTypeNameParser.SubType subType;

    /**
     * A struct field seen as an entity attribute, made of the field name, its 0-based position in
     * the struct and its type node.
     */
    private class SubTypeAttribute extends AbstractAttribute implements DBSTypedObjectEx, DBSEntityAttribute {
        private final BQTypeNameParser.SubType subType;
        public SubTypeAttribute(String name, BQTypeNameParser.SubType subType, int position) {
            this.subType = subType;
            this.name = name;
            this.ordinalPosition = position;
            String fullTypeName = subType.getName();
            // Array fields show only their element's bare name: value ARRAY<STRING> gives
            // ARRAY<STRING>, but ARRAY<STRUCT<k STRING>> gives just ARRAY<STRUCT>.
            if (subType instanceof BQTypeNameParser.ArrayType arrayType) {
                fullTypeName += "<" + arrayType.getItemType().getName() + ">";
            }
            this.typeName = fullTypeName;
        }

        @Override
        public String getDefaultValue() {
            return null;
        }

        @Override
        public DBSEntity getParentObject() {
            return BQTableColumnDataTypeAbstract.this;
        }

        @Override
        public BQDataSourcePro getDataSource() {
            return BQTableColumnDataTypeAbstract.this.getDataSource();
        }

        @Override
        public DBPDataKind getDataKind() {
            // The kind is looked up by the node's bare name, such as INT64 or STRUCT, and names
            // with no registered type fall back to STRING.
            DBSDataType dataType = BQTableColumnDataTypeAbstract.this.getDataSource().getLocalDataType(subType.getName());
            return dataType != null ? dataType.getDataKind() : DBPDataKind.STRING;
        }

        @Override
        public DBSDataType getDataType() {
            // Container fields get a fresh wrapper on every call, which is what lets the tree be
            // browsed one level deeper; a leaf gives whatever the data source has registered under
            // its name.
            if (subType instanceof BQTypeNameParser.StructType ||
                subType instanceof BQTypeNameParser.ArrayType) {
                return new BQTableColumnDataTypeNested(
                    BQTableColumnDataTypeAbstract.this.tableColumn,
                    subType);
            }
            return getDataSource().getLocalDataType(subType.getName());
        }
    }

    public BQTableColumnDataTypeAbstract(BQTableColumn tableColumn, BQTypeNameParser.SubType subType) {
        super(tableColumn.getDataSource());
        this.tableColumn = tableColumn;
        this.subType = subType;
    }

    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TYPE;
    }

    @Override
    public List<? extends DBSEntityAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) {
        // Only struct nodes have attributes, and their positions follow the parser's
        // insertion-ordered field map, so STRUCT<a INT64, b STRING> yields a at 0 and b at 1.
        // Arrays and simple types return null rather than an empty list.
        if (subType instanceof BQTypeNameParser.StructType) {
            Map<String, BQTypeNameParser.SubType> items = subType.getNestedItems();
            ArrayList<SubTypeAttribute> attributes = new ArrayList<>(items.size());
            for (Map.Entry<String, BQTypeNameParser.SubType> item : items.entrySet()) {
                attributes.add(new SubTypeAttribute(item.getKey(), item.getValue(), attributes.size()));
            }
            return attributes;
        }

        return null;
    }

    @Override
    public DBSDataType getComponentType(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Nested arrays are unwrapped down to their innermost element, so ARRAY<ARRAY<INT64>>
        // gives a wrapper for INT64; nodes that are not arrays defer to the base class.
        if (subType instanceof BQTypeNameParser.ArrayType arrayType) {
            BQTypeNameParser.SubType itemType = arrayType.getItemType();
            while (itemType instanceof BQTypeNameParser.ArrayType nestedArrayType) {
                itemType = nestedArrayType.getItemType();
            }
            return new BQTableColumnDataTypeNested(
                tableColumn,
                itemType);
        }
        return super.getComponentType(monitor);
    }

    @Nullable
    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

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
     * Parses a sample nested type name and prints the rebuilt type text; nextSubType only creates
     * the root, and parse must follow it to fill in the children.
     */
    public static void main(String[] args) {
        BQTypeNameParser parser = new BQTypeNameParser("STRUCT<ID ARRAY<STRING>, Name ARRAY<STRING>, Alias ARRAY<STRING>, Parent ARRAY<STRING>, Target ARRAY<STRING>, Gap ARRAY<STRING>, Derives_from ARRAY<STRING>, Note ARRAY<STRING>, Dbxref ARRAY<STRING>, Ontology_term ARRAY<BOOL>, vendor ARRAY<STRUCT<key STRING, value ARRAY<STRING>>>>");
        BQTypeNameParser.SubType subType = parser.nextSubType();
        subType.parse(parser);
        System.out.println(subType);
    }
}
