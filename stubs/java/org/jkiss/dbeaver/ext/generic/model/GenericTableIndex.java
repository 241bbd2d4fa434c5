// Stand-in for the host's GenericTableIndex.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A table index; BigQuery has none, so the host never makes one here.
 */
public abstract class GenericTableIndex implements DBSObject {
}
