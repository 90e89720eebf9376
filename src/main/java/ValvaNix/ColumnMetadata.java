package ValvaNix;

/**
 * A column's name and label.
 */
public class ColumnMetadata {
  private final String name;
  private final String label;

  public ColumnMetadata(String name, String label) {
    this.name = name;
    this.label = label;
  }
}
