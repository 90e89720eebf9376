package ValvaNix;

/** A stored procedure of the provider: where it is (catalog, schema), its name, description and type. */
public class ProcedureInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String description;
  private final String type;

  /**
   * The arguments go in the order catalog, schema, name, description, type. Swapping two of these
   * strings still compiles, so callers must keep the order.
   */
  public ProcedureInfo(String catalog, String schema, String name, String description, String type) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.description = description;
    this.type = type;
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getProcedureName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getType() {
    return type;
  }
}
