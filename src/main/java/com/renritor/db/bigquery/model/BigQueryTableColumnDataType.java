/*
 * Describes a BigQuery column's data type. The column's full type name is parsed once, at
 * construction, into a sub-type that is handed to the abstract base. The type name and type ID are
 * read from the column on each call, while the data kind is fixed by the constructor argument.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;

public class BigQueryTableColumnDataType extends BigQueryTableColumnDataTypeAbstract {

	private DBPDataKind dataKind;

	public BigQueryTableColumnDataType(BQTableColumn tableColumn, DBPDataKind dataKind) {
		// The sub-type is computed in a static helper because it must exist before the superclass
		// constructor runs.
		super(tableColumn, parseSubType(tableColumn));
		this.dataKind = dataKind;
	}

	private static BigQueryTypeNameParser.SubType parseSubType(BQTableColumn tableColumn) {
		String fullTypeName = tableColumn.getFullTypeName();
		BigQueryTypeNameParser parser = new BigQueryTypeNameParser(fullTypeName);
		// Only the first sub-type is taken from the parser, and that sub-type then parses the
		// remainder of the type name.
		BigQueryTypeNameParser.SubType subType = parser.nextSubType();
		subType.parse(parser);
		return subType;
	}

	@NotNull
	@Override
	public String getTypeName() {
		return tableColumn.getFullTypeName();
	}

	@Override
	public int getTypeID() {
		return tableColumn.getTypeID();
	}

	@NotNull
	@Override
	public DBPDataKind getDataKind() {
		return dataKind;
	}

}
