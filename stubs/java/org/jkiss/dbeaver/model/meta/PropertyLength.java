// Stand-in for the host's PropertyLength.
package org.jkiss.dbeaver.model.meta;

public enum PropertyLength {
    LONG,
    MULTILINE
}
