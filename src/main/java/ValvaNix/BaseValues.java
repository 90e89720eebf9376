package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** A name, the values that go with it, and the column it stands for (null when it stands for none). */
public class BaseValues {
  public String name;
  /**
   * Starts empty and never null, so values can be added at once.
   */
  public List<String> values = new ArrayList<String>();
  public ColumnMetadata column;

  public List<String> getValues() {
    return values;
  }
}
