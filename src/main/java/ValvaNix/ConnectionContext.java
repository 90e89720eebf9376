package ValvaNix;

/** A condition of WHERE or ON: a Comparison, or a LogicalFilter of conditions. */
public abstract class ConnectionContext extends ParameterValue {
  /** The bound a condition puts on the rows of a system table's listing: none (a value that is not false), the condition being applied to the rows. */
  public ValueHolder getLimit() {
    // The base gives the null holder, so a condition that does not override this bounds nothing.
    return ValueHolder.nullValue();
  }
}
