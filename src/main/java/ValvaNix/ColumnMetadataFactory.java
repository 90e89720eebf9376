package ValvaNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** The type names of the table definitions (and HubSpotTableSchema's "integer") and their java.sql.Types codes. */
public class ColumnMetadataFactory {
  /**
   * NAMES and CODES are parallel: entry i of one pairs with entry i of the other, so both must
   * keep the same length and order.
   */
  private static final String[] NAMES = { "string", "int", "long", "double", "decimal", "boolean", "datetime", "date", "time", "integer" };
  private static final int[] CODES = { Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.TIMESTAMP, Types.DATE, Types.TIME, Types.INTEGER };

  public static int getTypeCode(String typeName) {
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(typeName)) return CODES[i];
    }
    // An unknown or null name falls back to VARCHAR.
    return Types.VARCHAR;
  }

  public static String getTypeName(int type) {
    for (int i = 0; i < CODES.length; i++) {
      // The first match wins, so Types.INTEGER gives "int", never "integer".
      if (CODES[i] == type) return NAMES[i];
    }
    // Any other code, SMALLINT for one, gives "string".
    return "string";
  }

  /**
   * A column of a table: where it is (catalog, schema, table), its name, its size (a number, or
   * empty when not known), its position from 0, its type name, whether it is the key and whether it
   * is read-only. The other arguments are not kept, since no caller reads them back.
   */
  public static ColumnMetadata create(String catalog, String schema, String table, String name, String size, int ordinal,
      String typeName, boolean key, boolean readOnly, String nullable, String description, String defaultValue, String format,
      boolean hidden, Object typeInfo, boolean autoIncrement) {
    ColumnMetadata column = new ColumnMetadata(name, name);
    column.catalogName = catalog;
    column.schemaName = schema;
    column.tableName = table;
    column.ordinal = ordinal;
    column.length = StringUtil.toInt(size, -1);
    // typeName must not be null, since setTypeName lower-cases it.
    column.setTypeName(typeName);
    column.setKey(key);
    column.setReadOnly(readOnly);
    return column;
  }

  /** The same, with attributes of the column (IsPseudoColumn, ...). */
  public static ColumnMetadata create(String catalog, String schema, String table, String name, String size, int ordinal,
      String typeName, boolean key, boolean readOnly, String nullable, String description, String defaultValue, String format,
      boolean hidden, Object typeInfo, boolean autoIncrement, boolean generated, Object reference, java.util.Map<?, ?> attributes) {
    ColumnMetadata column = create(catalog, schema, table, name, size, ordinal, typeName, key, readOnly, nullable, description,
        defaultValue, format, hidden, typeInfo, autoIncrement);
    // Each key and value goes through toString, so neither may be null; names differing only in
    // case overwrite each other.
    for (java.util.Map.Entry<?, ?> attribute : attributes.entrySet()) column.setAttribute(attribute.getKey().toString(), attribute.getValue().toString());
    return column;
  }

  /** The columns the PseudoColumns property lists for a table, written Table.Column and separated by ','. */
  public static List<String> parsePseudoColumns(String pseudoColumns, String table) {
    List<String> columns = new ArrayList<String>();
    for (String entry : StringUtil.splitList(pseudoColumns, true)) {
      int dot = entry.lastIndexOf('.');
      // The last dot splits table from column: "Contacts.Email,Deals.Amount" for table "contacts"
      // gives [Email]. An entry without a dot, or starting with one, is skipped.
      if (dot > 0 && entry.substring(0, dot).equalsIgnoreCase(table)) columns.add(entry.substring(dot + 1));
    }
    return columns;
  }

  /** Whether a list of column names holds a name, in any case. */
  public static boolean containsColumn(List<String> columns, String name) {
    for (String column : columns) if (column.equalsIgnoreCase(name)) return true;
    return false;
  }
}
