package ValvaNix;

import java.sql.Types;

/** The type names of the table definitions and their java.sql.Types codes. */
public class ColumnMetadataFactory {
  private static final String[] NAMES = { "string", "int", "long", "double", "decimal", "boolean", "datetime", "date", "time" };
  private static final int[] CODES = { Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.TIMESTAMP, Types.DATE, Types.TIME };

  public static int getTypeCode(String typeName) {
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(typeName)) return CODES[i];
    }
    return Types.VARCHAR;
  }

  public static String getTypeName(int type) {
    for (int i = 0; i < CODES.length; i++) {
      if (CODES[i] == type) return NAMES[i];
    }
    return "string";
  }
}
