package ValvaNix;

/**
 * The hooks of a delete operation (AbstractDelete): set up from the context, run, select the rows,
 * delete the rows of a record store all at once or one by one, and delete or skip one item.
 */
public interface Describable {
  void setupDelete(ExecutionContext context) throws MetadataException;

  void runDelete() throws MetadataException;

  void selectRows() throws MetadataException;

  /**
   * All rows in one call; deleteOne is the row-by-row alternative.
   */
  void deleteAll(MetadataRow[] rows) throws MetadataException;

  void deleteOne(MetadataRow row) throws MetadataException;

  void deleteItem(MetadataRow row) throws MetadataException;

  void skipItem(MetadataRow row) throws MetadataException;
}
