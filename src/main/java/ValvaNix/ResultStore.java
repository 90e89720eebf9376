package ValvaNix;

/** The results a connection keeps of its last statement, by name (LastResultInfo, ...). */
public interface ResultStore {
  /**
   * Any exception may come out, so callers must catch Exception, not only MetadataException.
   */
  MetadataCursor getCursor(String name) throws Exception;
}
