// Stand-in for the host's DBSForeignKeyModifyRule.
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSForeignKeyModifyRule {
    NO_ACTION, CASCADE, SET_NULL, SET_DEFAULT, RESTRICT, UNKNOWN
}
