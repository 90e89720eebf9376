package ValvaNix;

/** A value of a row's column, handed out with the column's java.sql.Types type (the reader has the columns' types). */
class ColumnValue {
  private final Object value;

  /**
   * The type argument is not kept; only the value is.
   */
  ColumnValue(Object value, int type) {
    this.value = value;
  }

  Object getValue() {
    return value;
  }
}
