/*
 * Holds the values inside an IN (...) list as one parameter value, in list order.
 */
package ValvaNix;

import java.util.List;

/** The value list of IN (...). */
public class ListLiteral extends ParameterValue {
  private final List<ParameterValue> items;

  public ListLiteral(List<ParameterValue> items) {
    this.items = items;
  }

  public List<ParameterValue> getItems() {
    return items;
  }
}
