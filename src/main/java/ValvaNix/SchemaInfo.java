package ValvaNix;

/** A schema of the provider and its catalog. */
public class SchemaInfo {
  private final String catalog;
  private final String schema;

  /**
   * Either name may be null; SchemaClauseParser leaves the catalog null.
   */
  public SchemaInfo(String catalog, String schema) {
    this.catalog = catalog;
    this.schema = schema;
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }
}
