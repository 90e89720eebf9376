package ValvaNix;

import java.sql.JDBCType;

/** The names of the java.sql.Types codes. */
class TypeNames {
  /** The JDBC name of a type (VARCHAR, INTEGER, ...); OTHER for a code JDBC does not know. */
  static String getTypeName(int type) {
    try {
      return JDBCType.valueOf(type).getName();
    } catch (IllegalArgumentException e) {
      return JDBCType.OTHER.getName();
    }
  }
}
