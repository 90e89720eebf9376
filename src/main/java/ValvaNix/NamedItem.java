package ValvaNix;

/** Something known by a name; CaseInsensitiveComparator orders these by name. */
public class NamedItem {
  /**
   * Public and set directly; nothing here gives it a value.
   */
  public String name;
}
