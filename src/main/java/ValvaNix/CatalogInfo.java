package ValvaNix;

/** A catalog of the provider: its name (it has no other properties). */
public class CatalogInfo {
  private final String name;

  public CatalogInfo(String name) {
    // Kept as given; null or empty is not checked.
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** A property of the catalog: none is known. */
  public String getProperty(String name) {
    return null;
  }
}
