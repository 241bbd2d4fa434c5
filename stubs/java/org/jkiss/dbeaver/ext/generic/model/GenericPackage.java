// Stand-in for the host's GenericPackage.
package org.jkiss.dbeaver.ext.generic.model;

/**
 * A package of procedures; BigQuery has none.
 */
public class GenericPackage {
}
