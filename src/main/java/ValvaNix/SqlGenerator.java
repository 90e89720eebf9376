package ValvaNix;

/**
 * Writes the SQL text of a statement: CREATE TABLE for a table definition (types through the type
 * mapper), else SELECT of the select list's columns from the table.
 */
class SqlGenerator {
  private TypeMapper typeMapper;
  /**
   * Double quotes by default, as in SqlDialect.
   */
  private String quotes = "\"\"";

  static SqlGenerator create() {
    return new SqlGenerator();
  }

  static SqlGenerator withTypeMapper(TypeMapper typeMapper) {
    SqlGenerator generator = new SqlGenerator();
    generator.typeMapper = typeMapper;
    return generator;
  }

  /** The opening and closing quote of identifiers. */
  void setIdentifierQuotes(String quotes) {
    this.quotes = quotes;
  }

  String generate(MetadataCommand statement) {
    StringBuilder sql = new StringBuilder();
    if (statement instanceof TableDefinition) {
      StringBuilder keys = new StringBuilder();
      for (ColumnDef column : ((TableDefinition) statement).getColumns()) {
        sql.append(sql.length() > 0 ? ", " : "").append(quote(column.name)).append(' ');
        // With a mapper the whole type text is the mapper's; otherwise dataType is written as it
        // is.
        sql.append(typeMapper != null ? typeMapper.map(column) : column.dataType);
        // The auto-increment text is appended only when not empty.
        if (!StringUtil.isEmpty(column.autoIncrement)) sql.append(' ').append(column.autoIncrement);
        if (column.primaryKey) keys.append(keys.length() > 0 ? ", " : "").append(quote(column.name));
      }
      // Keys are written in column order: id and code give PRIMARY KEY ("id", "code").
      if (keys.length() > 0) sql.append(", PRIMARY KEY (").append(keys).append(')');
      // For example: CREATE TABLE "t" ("id" INTEGER, PRIMARY KEY ("id")).
      return "CREATE TABLE " + quote(statement.getTableName()) + " (" + sql + ")";
    }
    for (QueryNode node : statement.getNodes()) {
      // Only names are written, "*" unquoted; aliases, expressions, WHERE and ORDER BY do not
      // appear.
      sql.append(sql.length() > 0 ? ", " : "").append("*".equals(node.getName()) ? "*" : quote(node.getName()));
    }
    return "SELECT " + sql + " FROM " + quote(statement.getTableName());
  }

  private String quote(String name) {
    return quotes.charAt(0) + name + quotes.charAt(1);
  }
}
