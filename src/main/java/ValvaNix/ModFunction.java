/*
 * SQL MOD of two operands: null if either is null, a floating remainder if either is a Double,
 * otherwise an integer remainder.
 */
package ValvaNix;

import java.sql.Types;

public class ModFunction extends ScalarFunction {

  public ModFunction() {
    super("MOD", Types.INTEGER, 2, 2);
  }

  @Override
  public Object evaluate(Object[] params) throws Exception {
    checkArgs(params);

    if (isNull(params[0]) || isNull(params[1])) {
      return null;

    }
    // Use floating point arithmetic when either operand is a double
    if (params[0] instanceof Double || params[1] instanceof Double) {
      return ValueConverter.toDouble(params[0], 0d) % ValueConverter.toDouble(params[1], 0d);

    }
    // Java's % keeps the dividend's sign: MOD(-7, 3) returns -1.
    return ValueConverter.toInt(params[0], 0) % ValueConverter.toInt(params[1], 0);

  }
}
