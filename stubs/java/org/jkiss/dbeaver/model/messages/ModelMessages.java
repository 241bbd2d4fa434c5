// Stand-in for the host's ModelMessages.
package org.jkiss.dbeaver.model.messages;

/**
 * Fixed English text here, where the host class loads these fields from its message bundle.
 */
public class ModelMessages {
    public static String model_jdbc_create_new_table_column = "Create new table column";
    public static String model_jdbc_create_new_constraint = "Create new constraint";
    public static String model_jdbc_create_new_foreign_key = "Create new foreign key";
    public static String model_jdbc_drop_constraint = "Drop constraint";
}
