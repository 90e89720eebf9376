package ValvaNix;

/** Takes each row the REST engine reads from a reply (also called MetadataRowHandler, RowHandler, RowConsumer). */
public interface RowProcessor {
  /**
   * Called once for each row; it may throw MetadataException.
   */
  void processRow(MetadataRow row) throws MetadataException;
}
