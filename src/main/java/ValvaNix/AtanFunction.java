package ValvaNix;

import java.sql.Types;

/**
 * Computes the arctangent of a number.
 */
public class AtanFunction extends ScalarFunction
{
  /**
   * Construct an atan function object.
   */
  public AtanFunction()
  {
    // The arguments give the SQL name and exactly one argument, as both minimum and maximum, with
    // Types.DOUBLE passed through to SqlFunction.
    super("ATAN", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(final Object[] args) throws Exception
  {
    checkArgs(args);
    // SQL NULL in gives NULL out.
    if(isNull(args[0]))
    {
      return null;
    }

    // A value that cannot be converted becomes 0.0, so the result is 0.
    return Math.atan(ValueConverter.toDouble(args[0], 0.0));
  }
}
