package ValvaNix;

/**
 * An operation of the OperationRegistry: the name it is registered under, its class, the inputs it is
 * always called with (name, value, ...) and whether EXEC runs it as a stored procedure.
 */
public class OperationInfo {
  private final String name;
  private final Class<? extends Operation> operationClass;
  private final String[] inputs;
  private final boolean procedure;

  /**
   * Inputs are name-value pairs: "tablename", "ContactStatistics" sets tablename to
   * ContactStatistics.
   */
  OperationInfo(String name, Class<? extends Operation> operationClass, boolean procedure, String... inputs) {
    this.name = name;
    this.operationClass = operationClass;
    this.procedure = procedure;
    this.inputs = inputs;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return operationClass.getName();
  }

  public boolean isProcedure() {
    return procedure;
  }

  /** Sets the inputs the operation is always called with. */
  void setInputs(MetadataRow row) {
    // A trailing name without a value is skipped. Values set here replace a caller's value of the
    // same name.
    for (int i = 0; i + 1 < inputs.length; i += 2) row.setValue(inputs[i], inputs[i + 1]);
  }
}
