package ValvaNix;

/**
 * The base of the SQL functions (SqlFunction is this class): the name, the java.sql.Types code of the
 * result, the least and most arguments, and evaluate, which gets the values of the arguments.
 */
public abstract class ScalarFunction {
  /**
   * Every function shares the default converter.
   */
  protected final ValueConverter converter = ValueConverter.DEFAULT;
  protected final VariableResolver resolver;
  private final String name;
  private final int returnType;
  private final int minArgs;
  private final int maxArgs;

  protected ScalarFunction(String name, int returnType, int minArgs, int maxArgs) {
    // The resolver stays null, so a function that uses it must take the other constructor.
    this(null, name, returnType, minArgs, maxArgs);
  }

  protected ScalarFunction(VariableResolver resolver, String name, int returnType, int minArgs, int maxArgs) {
    this.resolver = resolver;
    this.name = name;
    this.returnType = returnType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  /**
   * args hold evaluated values, NULL as null.
   */
  public abstract Object evaluate(Object[] args) throws Exception;

  /** A count of arguments outside the least and most is the function's error. */
  protected void checkArgs(Object[] args) throws MetadataException {
    // Both bounds are inclusive: with 1 and 3 the message says "1 to 3"; equal bounds print one
    // number.
    if (args.length < minArgs || args.length > maxArgs) {
      throw ErrorFactory.create("Function", "The function {0} takes {1} argument(s), not {2}.", name,
          minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs, String.valueOf(args.length));
    }
  }

  /** SQL NULL. */
  protected boolean isNull(Object value) {
    return value == null;
  }
}
