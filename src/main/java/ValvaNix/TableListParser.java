package ValvaNix;

import java.util.List;

/** Reads a list of table names separated by commas into a list, leaving the token after it unread. */
class TableListParser {
  private final ColumnReferenceParser parser;
  private final List<String> names;

  TableListParser(ColumnReferenceParser parser, List<String> names) {
    this.parser = parser;
    this.names = names;
  }

  /**
   * The first token is always taken as a name.
   */
  void parse() {
    names.add(parser.readToken().value);
    // Peeking leaves the token that ends the list unread; each comma is dropped before the name
    // after it.
    while (parser.peekToken().value.equals(",")) {
      parser.readToken();
      names.add(parser.readToken().value);
    }
  }
}
