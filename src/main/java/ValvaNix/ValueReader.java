package ValvaNix;

/**
 * Reads the values a call gave back: its output parameters by name and its return value, each
 * converted to a java.sql.Types type.
 */
interface ValueReader {
  ColumnMeta[] getColumns();

  Object getValueByName(String paramName, int typeToConvert) throws Exception;

  /**
   * typeToConvert is the java.sql.Types code the value is converted to.
   */
  Object getReturnValue(int typeToConvert) throws Exception;
}
