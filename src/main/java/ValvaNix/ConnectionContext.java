package ValvaNix;

/** A condition of WHERE or ON: a Comparison, or a LogicalFilter of conditions. */
public abstract class ConnectionContext extends ParameterValue {
}
