package ValvaNix;

/** Reads the catalog clause that may end a statement: the catalog's name; without it the result is null. */
class CatalogClauseParser {
  private final ColumnReferenceParser parser;
  private CatalogInfo result;

  CatalogClauseParser(ColumnReferenceParser parser) {
    this.parser = parser;
  }

  void parse() {
    // Only one token is read; anything after it stays unread.
    if (!parser.isAtEnd()) result = new CatalogInfo(parser.readToken().value);
  }

  CatalogInfo getResult() {
    return result;
  }
}
