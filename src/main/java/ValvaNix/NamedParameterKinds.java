package ValvaNix;

/** The kinds of parameters of a condition. */
public class NamedParameterKinds {
  /**
   * Whether a value is a parameter named in the statement whose value the statement's parameter
   * collection holds (as RowFilter makes them); a literal or a bound ? parameter holds its own.
   */
  public static boolean isNamed(ParameterValue value) {
    // NumericLiteral is excluded by its type, because a bound ? parameter has a name yet holds its
    // own value.
    return value instanceof NamedParameter && !(value instanceof NumericLiteral) && ((NamedParameter) value).getName() != null;
  }
}
