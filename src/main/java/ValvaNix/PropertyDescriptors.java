package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection properties as rows of sys_connection_props, from eleven strings per property:
 * Name (its label), ShortDescription, Type, Values, Default, Category, Required, Value,
 * IsSessionProperty, IsSensitive and PropertyName.
 */
public class PropertyDescriptors {
  /** How addRow adds a row: after the others. */
  public static final int INSERT_MODE = 1;

  private static final String[] NAMES = { "Name", "ShortDescription", "Type", "Values", "Default", "Category", "Required",
      "Value", "IsSessionProperty", "IsSensitive", "PropertyName" };

  private final List<MetadataRow> rows = new ArrayList<MetadataRow>();
  private List<MetadataRow> finished;

  public PropertyDescriptors(String[] values) {
    // Steps eleven values per row and drops a trailing group shorter than eleven, so 25 values
    // give two rows.
    for (int i = 0; i + NAMES.length <= values.length; i += NAMES.length) addRow(java.util.Arrays.copyOfRange(values, i, i + NAMES.length), INSERT_MODE);
  }

  public int getCount() {
    return rows.size();
  }

  public MetadataRow getDescriptor(int index) {
    return rows.get(index);
  }

  /** Adds a row of eleven values; INSERT_MODE is the only mode. */
  public void addRow(String[] values, int mode) {
    MetadataRow row = new MetadataRow();
    // Fewer than eleven values throws ArrayIndexOutOfBoundsException; values past the eleventh are
    // ignored.
    for (int i = 0; i < NAMES.length; i++) row.setValue(NAMES[i], values[i]);
    rows.add(row);
  }

  /** Ends the set: toList gives the rows added until now. */
  public void finish() {
    // Takes a copy, so rows added after finish do not show in toList. Before finish, toList gives
    // null.
    finished = new ArrayList<MetadataRow>(rows);
  }

  public List<MetadataRow> toList() {
    return finished;
  }
}
