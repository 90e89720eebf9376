package ValvaNix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the tokens of a text such as "name = reference": names, bare or quoted ([x], "x", `x`, read without the quotes), and symbols. */
class ColumnReferenceParser {
  /**
   * Alternatives are tried in order: "[My Col] = x.y" gives the tokens My Col, =, x.y; an unclosed
   * quote falls through to a one-character symbol.
   */
  private static final Pattern TOKEN = Pattern.compile("\\[([^\\]]*)\\]|\"([^\"]*)\"|`([^`]*)`|([\\w.:#@$]+)|(\\S)");
  private final List<Token> tokens = new ArrayList<Token>();
  private int pos;

  /** A token: its text. */
  static final class Token {
    final String value;

    Token(String value) {
      this.value = value;
    }
  }

  ColumnReferenceParser(String text) {
    Matcher m = TOKEN.matcher(text);
    while (m.find()) {
      for (int g = 1; g <= 5; g++) {
        if (m.group(g) != null) {
          // Quoted text is kept without its quotes; an empty [] gives a token of no text, like
          // reading past the end.
          tokens.add(new Token(m.group(g)));
          break;
        }
      }
    }
  }

  /** The next token; past the end, a token of no text. */
  Token readToken() {
    return pos < tokens.size() ? tokens.get(pos++) : new Token("");
  }

  /** The next token, left to be read. */
  Token peekToken() {
    return pos < tokens.size() ? tokens.get(pos) : new Token("");
  }

  void expect(String symbol) throws QueryParseException {
    Token token = readToken();
    // Symbols compare in any case.
    if (!token.value.equalsIgnoreCase(symbol)) throw new QueryParseException("Expected " + symbol + " but found '" + token.value + "'.");
  }

  boolean isAtEnd() {
    return pos >= tokens.size();
  }
}
