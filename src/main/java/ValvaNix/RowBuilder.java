package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** A row as a cursor hands it out, value after value. */
class RowBuilder {
  /**
   * Values keep the order of add, which is the order of the array.
   */
  private final List<Object> values = new ArrayList<Object>();

  void add(ColumnValue value) {
    // Only the plain value is kept, so the array holds no ColumnValue wrappers.
    values.add(value.getValue());
  }

  Object[] toArray() {
    return values.toArray();
  }
}
