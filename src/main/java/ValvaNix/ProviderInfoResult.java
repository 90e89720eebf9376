package ValvaNix;

import java.util.List;

/** The last batch of changes a connection sent (sys_identity): its table, its result rows, its name and its statement. */
public interface ProviderInfoResult {
  /**
   * Gives the table of the batch, not a numeric id.
   */
  TableName getBatchId();

  /** A MetadataRow per change, with Id, Success, ErrorStatusCode and ErrorMessage; null when the result store has them. */
  List getRows();

  String getBatchName();

  /**
   * The statement that sent the batch.
   */
  CommandContext getRequest();
}
