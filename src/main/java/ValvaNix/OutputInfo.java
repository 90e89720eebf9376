package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** The output columns an operation declares in ExecutionContext.getOutputInfo (dynamic: instead of its description's outputs). */
public class OutputInfo {
  private boolean dynamic;
  private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

  public void setDynamic(boolean dynamic) {
    this.dynamic = dynamic;
  }

  public boolean isDynamic() {
    return dynamic;
  }

  /**
   * Appends in array order. Duplicates are kept, and a null array throws NullPointerException.
   */
  public void add(ColumnMetadata[] columns) {
    for (ColumnMetadata column : columns) this.columns.add(column);
  }

  /**
   * Returns the live list, so changes a caller makes alter this object.
   */
  public List<ColumnMetadata> getColumns() {
    return columns;
  }
}
