package ValvaNix;

import java.sql.Types;

/** Finds the tables and columns an operation works on, and the JSON category and text of a value. */
public class ParameterLookup {
  /** The columns of a table, by the context's connection. */
  public static MetadataResultSet getColumnSet(ExecutionContext context, String table) throws MetadataException {
    return new MetadataResultSet(getColumns(context, table));
  }

  public static ColumnMetadata[] getColumns(ExecutionContext context, String table) throws MetadataException {
    return context.getRequestOptions().getColumns(table);
  }

  /** A table of the connection; an unknown name is an error when required, else null. */
  public static TableMetadataRow getTable(ExecutionContext context, String table, boolean required) throws MetadataException {
    TableMetadataRow row = context.getRequestOptions().getTable(table);
    if (row == null && required) throw ErrorFactory.create("", "The table [{0}] does not exist.", table);
    return row;
  }

  /** The JSON category of a type name of the definitions ("aggregate" for JSON given as it is). */
  public static int getCategory(String typeName, int defaultCategory) {
    switch (typeName == null ? "" : typeName.toLowerCase()) {
      case "string": case "datetime": case "date": case "time": return DataCategory.STRING;
      case "int": case "long": case "double": case "decimal": return DataCategory.NUMBER;
      case "boolean": return DataCategory.BOOLEAN;
      case "aggregate": return DataCategory.AGGREGATE;
      default: return defaultCategory;
    }
  }

  /** The text a value is sent as: a boolean in words (true/false) with "word", anything else as it is. */
  public static String convertValue(String value, int type, String booleanFormat) {
    if (value != null && (type == Types.BOOLEAN || type == Types.BIT)) {
      boolean b = StringUtil.toBoolean(value, false);
      return "word".equals(booleanFormat) ? String.valueOf(b) : b ? "1" : "0";
    }
    return value;
  }
}
