package ValvaNix;

/** Rows read one after another, with the columns they have. */
public interface MetadataCursor {
  ColumnMetadata[] getColumns() throws Exception;

  boolean next() throws Exception;

  /** The value of the column at a position (from 0) of the current row, as the java.sql.Types type given. */
  Object getValue(int column, int type) throws Exception;

  void close() throws Exception;
}
