package ValvaNix;

import java.sql.CallableStatement;

/**
 * The base of the readers of a call's results (CallableResultReader): the statement they read and the
 * context the call runs in.
 */
abstract class ResultSetBase {
  protected final CallableStatement statement;
  protected final ProcessContext context;

  /**
   * Neither value is checked; subclasses read both through these final fields.
   */
  protected ResultSetBase(CallableStatement statement, ProcessContext context) {
    this.statement = statement;
    this.context = context;
  }
}
