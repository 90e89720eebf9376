package ValvaNix;

/** A table as a statement names it ([catalog.][schema.]name), with the alias it is given there. */
public class TableName {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;

  public TableName(String catalog, String schema, String name) {
    // No alias.
    this(catalog, schema, name, null);
  }

  public TableName(String catalog, String schema, String name, String alias) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.alias = alias;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  /** The alias, or null. */
  public String getAlias() {
    return alias;
  }

  /** The query of a join that this name stands for; the parser gives no name one, so null. */
  public Query getQuery() {
    return null;
  }

  /** The sub-query (FROM (SELECT ...)) that this name stands for; the parser reads none, so null. */
  public Query getSubQuery() {
    return null;
  }

  /** The name with its catalog and schema before it: [catalog.][schema.]name. */
  public String getQualifiedName() {
    // A catalog or schema that StringUtil.isEmpty holds empty is left out with its dot; ("db",
    // "crm", "Contacts") gives "db.crm.Contacts". A null name becomes "null".
    return (StringUtil.isEmpty(catalog) ? "" : catalog + ".") + (StringUtil.isEmpty(schema) ? "" : schema + ".") + name;
  }
}
