/*
 * Represents a BigQuery project as a catalog of the generic model and adds nothing to the
 * inherited catalog behaviour.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;

public class BigQueryProject extends GenericCatalog {

	public BigQueryProject(
			@NotNull GenericDataSource dataSource,
			@NotNull String catalogName
	) {
		super(dataSource, catalogName);
	}
}
