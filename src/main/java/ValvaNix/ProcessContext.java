package ValvaNix;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The context a call runs in: its owner (a CallContext brings the value converter); for an operation
 * run by name (EXEC, invoke) it is the operation's execution context as well.
 */
class ProcessContext extends ExecutionContext {
  Object owner;

  ProcessContext() {
    // This context has no connection; super receives null.
    super(null);
  }

  ProcessContext(HubSpotConnection connection) {
    super(connection);
  }

  ExecutionContext getExecutionContext() {
    // Returns itself, so this context and its execution context are the same object.
    return this;
  }

  /** The Java class a value of a java.sql.Types type is read as; String for the types not named here. */
  static Class<?> typeInfo(int type) {
    switch (type) {
      // TINYINT and SMALLINT widen to Integer. DATE, TIME and TIMESTAMP are all read as Timestamp.
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class;
      case Types.BIGINT: return Long.class;
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return Double.class;
      case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class;
      case Types.BIT: case Types.BOOLEAN: return Boolean.class;
      case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return Timestamp.class;
      // CHAR, VARCHAR and every type not listed above read as String.
      default: return String.class;
    }
  }
}
