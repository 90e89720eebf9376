package ValvaNix;

/** Reads the schema clause of a statement: the schema's name. */
class SchemaClauseParser {
  private final ColumnReferenceParser parser;
  private SchemaInfo result;

  SchemaClauseParser(ColumnReferenceParser parser) {
    this.parser = parser;
  }

  void parse() {
    // One token is read as the schema name; the catalog stays null.
    result = new SchemaInfo(null, parser.readToken().value);
  }

  /**
   * Null until parse has run.
   */
  SchemaInfo getResult() {
    return result;
  }
}
