package ValvaNix;

/** A node of a parsed statement: an expression, a condition or a value. */
public abstract class ParameterValue {
  /** The value of a literal or of a bound parameter; other nodes have none. */
  public ValueHolder getValue() {
    // Null is the default here; callers must check before use.
    return null;
  }
}
