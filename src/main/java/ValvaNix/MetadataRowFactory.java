package ValvaNix;

import java.util.HashMap;
import java.util.Vector;

/** Makes the rows of the system tables. */
public class MetadataRowFactory {
  public static MetadataRow create() {
    return new MetadataRow();
  }

  /** A row of values by position, named by a map of lower-case names to positions. */
  public static MetadataRow create(HashMap<String, Integer> fieldIndexes, Vector<Object> values) {
    // The map and the vector are used as given, so rows built on one map see the names later added
    // to it.
    MetadataRow row = new MetadataRow();
    row.setFieldIndexes(fieldIndexes);
    row.setValues(values);
    return row;
  }
}
