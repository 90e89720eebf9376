/*
 * Turns one SQL statement into a CommandContext in two passes: tokenize splits the text into
 * words, quoted names, strings, numbers and symbols, closed by an END token, and the constructor
 * keeps that list. parse then walks the list with pos as its only cursor, picks the statement by
 * its first word and fills command as each clause is read. Conditions descend from OR through AND
 * and NOT to predicate, and values from expression through term to factor, so each lower method
 * binds tighter. Every ? is numbered into command.parameters in the order it is read. Only an
 * optional ; and then END may follow the statement.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SQL parser behind CommandContext.parse: a tokenizer and a recursive descent, one method per
 * rule, for SELECT, INSERT, UPDATE, DELETE and EXEC.
 */
final class SqlParser {
  /**
   * Token kinds: NAME is an unquoted word, QUOTED a name in double quotes or brackets, STRING a
   * single-quoted text, and END the one token added after the last character.
   */
  private static final int NAME = 0, QUOTED = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, END = 5;
  // Words that end an expression, so they are not taken for an alias or a column.
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "ORDER",
      "BY", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT", "OUTER", "ON", "AND", "OR", "NOT", "AS", "IN", "LIKE", "IS",
      "NULL", "ASC", "DESC", "SET", "VALUES", "INTO"));

  /**
   * For quoted tokens, text holds the content without its quotes. position is the 0-based offset
   * of the token's first character, the quote included; error shows it plus one.
   */
  private record Token(int kind, String text, int position) {
  }

  /**
   * The list always ends with END, so peek never runs past it, and looking one or two tokens ahead
   * of a token that is not END stays in range.
   */
  private final List<Token> tokens;
  /**
   * Filled in place as clauses are read; parse returns this same object.
   */
  private final CommandContext command = new CommandContext();
  /**
   * Index of the next unread token; predicate sets it back to retry a parenthesis another way.
   */
  private int pos;

  /**
   * Tokenizing happens here, so an unclosed quote or an unknown character fails at construction,
   * before parse runs.
   */
  SqlParser(String sql) throws QueryParseException {
    tokens = tokenize(sql);
  }

  CommandContext parse() throws QueryParseException {
    // The first word picks the statement; words match in any case.
    if (acceptWord("SELECT")) {
      command.operation = OperationType.SELECT;
      command.statement = select();
      command.table = command.statement.getTable();
    }
    else if (acceptWord("INSERT")) {
      command.operation = OperationType.INSERT;
      expectWord("INTO");
      command.table = table();
      expectSymbol("(");
      do {
        command.columnNames.add(name());
      } while (acceptSymbol(","));
      expectSymbol(")");
      expectWord("VALUES");
      expectSymbol("(");
      do {
        command.values.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
      // The counts are compared only after both lists are read: INSERT INTO t (a, b) VALUES (1)
      // fails here with 2 columns and 1 value.
      if (command.columnNames.size() != command.values.size()) {
        throw new QueryParseException("INSERT names " + command.columnNames.size() + " columns but gives "
            + command.values.size() + " values.");
      }
    }
    else if (acceptWord("UPDATE")) {
      command.operation = OperationType.UPDATE;
      command.table = table();
      expectWord("SET");
      do {
        command.columnNames.add(name());
        expectSymbol("=");
        command.values.add(expression());
      } while (acceptSymbol(","));
      // WHERE is optional; without it, where is left unset.
      if (acceptWord("WHERE")) {
        command.where = condition();
      }
    }
    else if (acceptWord("DELETE")) {
      command.operation = OperationType.DELETE;
      expectWord("FROM");
      command.table = table();
      if (acceptWord("WHERE")) {
        command.where = condition();
      }
    }
    else if (acceptWord("EXEC") || acceptWord("EXECUTE")) {
      command.operation = OperationType.EXECUTE;
      command.procedureName = name();
      // Parameters follow only when the next token is a name: EXEC p @id = 5, @n = 'x' gives the
      // names id and n, with the @ stripped, and the values 5 and 'x'.
      if (peek().kind == NAME || peek().kind == QUOTED) {
        do {
          String parameter = name();
          command.columnNames.add(parameter.startsWith("@") ? parameter.substring(1) : parameter);
          expectSymbol("=");
          command.values.add(expression());
        } while (acceptSymbol(","));
      }
    }
    else {
      throw error("SELECT, INSERT, UPDATE, DELETE or EXEC");
    }
    // One trailing ; is allowed; anything after it, such as a second statement, fails as not the
    // end.
    acceptSymbol(";");
    if (peek().kind != END) {
      throw error("the end of the statement");
    }
    return command;
  }

  /**
   * The clause order is fixed (FROM, joins, WHERE, ORDER BY, LIMIT, OFFSET), so OFFSET 5 LIMIT 10
   * leaves LIMIT unread and parse fails on it.
   */
  private MetadataCommand select() throws QueryParseException {
    MetadataCommand select = new MetadataCommand();
    do {
      select.nodes.add(selectItem());
    } while (acceptSymbol(","));
    expectWord("FROM");
    select.table = table();
    // JOIN and INNER JOIN give INNER, while LEFT JOIN and LEFT OUTER JOIN give LEFT; any number of
    // joins may follow, each with its ON condition.
    while (isWord("JOIN") || isWord("INNER") || isWord("LEFT")) {
      JoinType type = JoinType.INNER;
      if (acceptWord("LEFT")) {
        acceptWord("OUTER");
        type = JoinType.LEFT;
      }
      else {
        acceptWord("INNER");
      }
      expectWord("JOIN");
      TableName joined = table();
      expectWord("ON");
      select.joins.add(new JoinClause(type, joined, condition()));
    }
    if (acceptWord("WHERE")) {
      select.where = condition();
    }
    if (acceptWord("ORDER")) {
      expectWord("BY");
      select.orderBy = new SortList();
      do {
        QueryNode key = expression();
        // DESC gives Desc; otherwise an ASC, if present, is only skipped, since Asc is the
        // default.
        SortDirection direction = acceptWord("DESC") ? SortDirection.Desc : SortDirection.Asc;
        if (direction == SortDirection.Asc) {
          acceptWord("ASC");
        }
        select.orderBy.add(new SortClause(key, direction));
      } while (acceptSymbol(","));
    }
    if (acceptWord("LIMIT")) {
      select.limit = count("LIMIT");
    }
    if (acceptWord("OFFSET")) {
      select.offset = count("OFFSET");
    }
    return select;
  }

  private QueryNode selectItem() throws QueryParseException {
    if (acceptSymbol("*")) {
      return new PropertyReference("*");
    }
    // t.* is caught before expression, which would fail at the * because it wants a name after the
    // dot; the qualifier becomes a table with only its name set.
    if (isName() && tokens.get(pos + 1).text.equals(".") && tokens.get(pos + 2).text.equals("*")) {
      String qualifier = name();
      pos += 2;
      return new PropertyReference(new TableName(null, null, qualifier), "*", null);
    }
    QueryNode item = expression();
    // An alias follows AS or stands bare, as in SELECT a b FROM t; a reserved word such as FROM is
    // not taken, so the item ends there.
    if (acceptWord("AS") || isName()) {
      item.setAlias(name());
    }
    return item;
  }

  /** [catalog.][schema.]name [[AS] alias] */
  private TableName table() throws QueryParseException {
    List<String> parts = new ArrayList<String>();
    do {
      parts.add(name());
    } while (acceptSymbol("."));
    if (parts.size() > 3) {
      throw new QueryParseException("The table name " + String.join(".", parts) + " has more than three parts.");
    }
    // An alias needs AS or a non-reserved word, so in FROM t WHERE ... the WHERE is left for the
    // caller.
    String alias = acceptWord("AS") || isName() ? name() : null;
    int n = parts.size();
    // Parts fill from the right: c.s.t gives catalog c, schema s and table t; s.t gives schema s
    // and no catalog; t alone sets only the name.
    return new TableName(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias);
  }

  private int count(String clause) throws QueryParseException {
    Token token = peek();
    // Only a NUMBER token made of digits passes: LIMIT 1.5 fails on the dot, and LIMIT -1 fails
    // because - is a symbol token.
    if (token.kind != NUMBER || !token.text.chars().allMatch(Character::isDigit)) {
      throw error("a whole number after " + clause);
    }
    pos++;
    return Integer.parseInt(token.text);
  }

  /**
   * OR binds loosest and groups to the left, so a OR b OR c builds (a OR b) OR c, each side an AND
   * chain.
   */
  private ConnectionContext condition() throws QueryParseException {
    ConnectionContext left = andCondition();
    while (acceptWord("OR")) {
      left = new LogicalFilter(left, LogicalOperator.Or, andCondition());
    }
    return left;
  }

  private ConnectionContext andCondition() throws QueryParseException {
    ConnectionContext left = notCondition();
    while (acceptWord("AND")) {
      left = new LogicalFilter(left, LogicalOperator.And, notCondition());
    }
    return left;
  }

  private ConnectionContext notCondition() throws QueryParseException {
    // NOT nests, so NOT NOT x is a Not of a Not; the filter's right side is null.
    if (acceptWord("NOT")) {
      return new LogicalFilter(notCondition(), LogicalOperator.Not, null);
    }
    return predicate();
  }

  private ConnectionContext predicate() throws QueryParseException {
    QueryParseException conditionError = null;
    if (isSymbol("(")) {
      // A condition in parentheses, or else an expression in them such as (a + 1) > 2: the
      // condition is tried first, and on failure the parser goes back, dropping its parameters.
      int start = pos;
      // Saved so that any ? read in a failed attempt can be dropped: in (? + 1) > 2 the first try
      // numbers @p1, and without the drop the retry would make it @p2.
      int parameterCount = command.parameters.size();
      pos++;
      try {
        ConnectionContext inner = condition();
        expectSymbol(")");
        return inner;
      }
      catch (QueryParseException e) {
        conditionError = e;
        pos = start;
        command.parameters.subList(parameterCount, command.parameters.size()).clear();
      }
    }
    QueryNode left;
    try {
      left = expression();
    }
    catch (QueryParseException e) {
      // When both readings fail, the error from the condition attempt is reported, not the
      // expression's.
      throw conditionError != null ? conditionError : e;
    }
    // IS NULL and IS NOT NULL compare against a null literal.
    if (acceptWord("IS")) {
      boolean not = acceptWord("NOT");
      expectWord("NULL");
      return new Comparison(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS,
          new NumericLiteral(ValueHolder.nullValue()));
    }
    // A NOT here belongs to IN or LIKE: NOT IN has its own operator, while NOT LIKE wraps the LIKE
    // in a Not filter; a NOT before anything else, as in a NOT = 1, fails.
    boolean not = acceptWord("NOT");
    if (acceptWord("IN")) {
      List<ParameterValue> items = new ArrayList<ParameterValue>();
      expectSymbol("(");
      do {
        items.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
      return new Comparison(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, new ListLiteral(items));
    }
    if (acceptWord("LIKE")) {
      Comparison like = new Comparison(left, ComparisonOperator.LIKE, expression());
      return not ? new LogicalFilter(like, LogicalOperator.Not, null) : like;
    }
    if (not) {
      throw error("IN or LIKE after NOT");
    }
    ComparisonOperator operator;
    // Only a SYMBOL token can be an operator; for any other token the switch sees an empty text
    // and falls to the error. Both <> and != give NOT_EQUAL, and tokenize already keeps
    // two-character operators whole.
    switch (peek().kind == SYMBOL ? peek().text : "") {
      case "=": operator = ComparisonOperator.EQUAL; break;
      case "<>": case "!=": operator = ComparisonOperator.NOT_EQUAL; break;
      case ">": operator = ComparisonOperator.BIGGER; break;
      case ">=": operator = ComparisonOperator.BIGGER_EQUAL; break;
      case "<": operator = ComparisonOperator.SMALLER; break;
      case "<=": operator = ComparisonOperator.SMALLER_EQUAL; break;
      default: throw error("a comparison (=, <>, <, <=, >, >=, IN, LIKE or IS)");
    }
    pos++;
    return new Comparison(left, operator, expression());
  }

  /**
   * Sums group to the left over terms, and terms bind tighter: a + b * c is PLUS(a, MULTIPLY(b,
   * c)), and a - b - c is MINUS(MINUS(a, b), c).
   */
  private QueryNode expression() throws QueryParseException {
    QueryNode left = term();
    while (true) {
      if (acceptSymbol("+")) {
        left = new BinaryExpression(BinaryOperator.PLUS, left, term());
      }
      else if (acceptSymbol("-")) {
        left = new BinaryExpression(BinaryOperator.MINUS, left, term());
      }
      else {
        return left;
      }
    }
  }

  /**
   * Products and quotients group to the left over factors, like the sums above them.
   */
  private QueryNode term() throws QueryParseException {
    QueryNode left = factor();
    while (true) {
      if (acceptSymbol("*")) {
        left = new BinaryExpression(BinaryOperator.MULTIPLY, left, factor());
      }
      else if (acceptSymbol("/")) {
        left = new BinaryExpression(BinaryOperator.DIVIDE, left, factor());
      }
      else {
        return left;
      }
    }
  }

  private QueryNode factor() throws QueryParseException {
    Token token = peek();
    // A minus before a number joins it into one negative literal, such as -5; before anything else
    // it becomes 0 minus that factor, so -x is MINUS(0, x).
    if (acceptSymbol("-")) {
      if (peek().kind == NUMBER) {
        return number("-" + tokens.get(pos++).text);
      }
      return new BinaryExpression(BinaryOperator.MINUS, new NumericLiteral(ValueType.NUMBER, "0"), factor());
    }
    if (token.kind == NUMBER) {
      pos++;
      return number(token.text);
    }
    if (token.kind == STRING) {
      pos++;
      return new NumericLiteral(ValueType.STRING, token.text);
    }
    if (acceptWord("NULL")) {
      return new NumericLiteral(ValueHolder.nullValue());
    }
    // TRUE and FALSE are checked before names, so unquoted they are always literals;
    // Boolean.valueOf ignores case.
    if (isWord("TRUE") || isWord("FALSE")) {
      return new NumericLiteral(new ValueHolder(Boolean.valueOf(tokens.get(pos++).text)));
    }
    // Each ? becomes a named literal @p1, @p2 and so on, numbered by how many were read before it,
    // and is kept in command.parameters.
    if (acceptSymbol("?")) {
      NumericLiteral parameter = new NumericLiteral("@p" + (command.parameters.size() + 1));
      command.parameters.add(parameter);
      return parameter;
    }
    if (acceptSymbol("(")) {
      QueryNode inner = expression();
      expectSymbol(")");
      return inner;
    }
    if (acceptWord("CASE")) {
      return searchedCase();
    }
    // A word followed by "(" is a call, even a reserved one such as LEFT.
    if (token.kind == NAME && tokens.get(pos + 1).text.equals("(")) {
      // Skips the name and the (, so call starts at the first argument. Only NAME tokens get here,
      // so a quoted name before ( is read as a column instead.
      pos += 2;
      return call(token.text);
    }
    // Quoted names pass here too, so [Order] or "from" can be columns.
    if (!isName()) {
      throw error("a column, a value or an expression");
    }
    String name = name();
    // name.column gives a column qualified by a table with only its name set.
    if (acceptSymbol(".")) {
      return new PropertyReference(new TableName(null, null, name), name(), null);
    }
    return new PropertyReference(name);
  }

  /** The arguments of a call, after its "(": COUNT is an AggregateNode, any other name a GroupNode. */
  private QueryNode call(String function) throws QueryParseException {
    if (function.equalsIgnoreCase("COUNT")) {
      // COUNT(*) has a null argument; COUNT(x) takes one expression, and a second argument fails
      // at the expected ).
      ParameterValue argument = acceptSymbol("*") ? null : expression();
      expectSymbol(")");
      return new AggregateNode("COUNT", argument);
    }
    NodeList<ParameterValue> arguments = new NodeList<ParameterValue>();
    // EXTRACT(unit FROM date): the unit is a text literal, the first argument as ExtractFunction reads it.
    if (function.equalsIgnoreCase("EXTRACT") && peek().kind == NAME && tokens.get(pos + 1).text.equalsIgnoreCase("FROM")) {
      // EXTRACT(YEAR FROM d) gives the arguments 'YEAR' and d; any other EXTRACT form falls
      // through to the plain argument list.
      arguments.add(new NumericLiteral(ValueType.STRING, tokens.get(pos).text));
      pos += 2;
      arguments.add(expression());
      expectSymbol(")");
      return new GroupNode(function, arguments);
    }
    // An empty pair, as in f(), leaves the argument list empty.
    if (!acceptSymbol(")")) {
      do {
        arguments.add(expression());
      } while (acceptSymbol(","));
      expectSymbol(")");
    }
    return new GroupNode(function, arguments);
  }

  /**
   * After CASE: WHEN condition THEN value ... [ELSE value] END, a GroupNode CASE of a null (no operand),
   * each condition and its value, then the ELSE value, as CoalesceRewriter builds it.
   */
  private QueryNode searchedCase() throws QueryParseException {
    NodeList<ParameterValue> children = new NodeList<ParameterValue>();
    // The null first child marks that there is no operand. The list length is even with ELSE and
    // odd without it: CASE WHEN a = 1 THEN 'x' ELSE 'y' END gives null, a = 1, 'x', 'y'.
    children.add(null);
    do {
      expectWord("WHEN");
      children.add(condition());
      expectWord("THEN");
      children.add(expression());
    } while (isWord("WHEN"));
    if (acceptWord("ELSE")) {
      children.add(expression());
    }
    expectWord("END");
    return new GroupNode("CASE", children);
  }

  /**
   * tokenize lets a number run on into letters and dots, so 12abc or 1.2.3 can arrive here as one
   * token; if building the literal throws NumberFormatException, it becomes a parse error naming
   * the text.
   */
  private NumericLiteral number(String text) throws QueryParseException {
    try {
      return new NumericLiteral(ValueType.NUMBER, text);
    }
    catch (NumberFormatException e) {
      throw new QueryParseException("The number " + text + " is not valid.");
    }
  }

  private Token peek() {
    return tokens.get(pos);
  }

  private boolean isName() {
    Token token = peek();
    // Quoted names are always names, even quoted reserved words; unquoted words are checked in
    // upper case, so from is reserved too.
    return token.kind == QUOTED || token.kind == NAME && !RESERVED.contains(token.text.toUpperCase());
  }

  /** A name: a word that is not reserved, or a quoted name. */
  private String name() throws QueryParseException {
    if (!isName()) {
      throw error("a name");
    }
    return tokens.get(pos++).text;
  }

  private boolean isWord(String word) {
    return peek().kind == NAME && peek().text.equalsIgnoreCase(word);
  }

  private boolean acceptWord(String word) {
    if (isWord(word)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expectWord(String word) throws QueryParseException {
    if (!acceptWord(word)) {
      throw error(word);
    }
  }

  private boolean isSymbol(String symbol) {
    return peek().kind == SYMBOL && peek().text.equals(symbol);
  }

  private boolean acceptSymbol(String symbol) {
    if (isSymbol(symbol)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expectSymbol(String symbol) throws QueryParseException {
    if (!acceptSymbol(symbol)) {
      throw error("'" + symbol + "'");
    }
  }

  /**
   * Positions are shown 1-based, so a token at offset 0 is at position 1; at END no token text is
   * quoted.
   */
  private QueryParseException error(String expected) {
    Token token = peek();
    if (token.kind == END) {
      return new QueryParseException("Unexpected end of the statement: expected " + expected + ".");
    }
    return new QueryParseException("Syntax error at position " + (token.position + 1) + " near '" + token.text
        + "': expected " + expected + ".");
  }

  private static List<Token> tokenize(String sql) throws QueryParseException {
    List<Token> tokens = new ArrayList<Token>();
    int n = sql.length();
    int i = 0;
    while (i < n) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
      }
      else if (Character.isLetter(c) || c == '_' || c == '@') {
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '@')) {
          i++;
        }
        tokens.add(new Token(NAME, sql.substring(start, i), start));
      }
      else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
        tokens.add(new Token(NUMBER, sql.substring(start, i), start));
      }
      else if (c == '\'' || c == '"' || c == '[') {
        // 'string', "name" or [name]; the closing character doubled stands for itself.
        char close = c == '[' ? ']' : c;
        StringBuilder text = new StringBuilder();
        i++;
        while (true) {
          if (i >= n) {
            // Reaching the end before the closing character fails, reporting the position of the
            // opening quote.
            throw new QueryParseException("The " + (c == '\'' ? "string" : "quoted name") + " at position "
                + (start + 1) + " is not closed.");
          }
          char d = sql.charAt(i++);
          // A doubled closing character is kept once and reading goes on: 'it''s' gives it's, and
          // [a]]b] gives a]b.
          if (d == close && i < n && sql.charAt(i) == close) {
            i++;
          }
          else if (d == close) {
            break;
          }
          text.append(d);
        }
        // Only single quotes make a STRING; double quotes and brackets both make QUOTED names.
        tokens.add(new Token(c == '\'' ? STRING : QUOTED, text.toString(), start));
      }
      else {
        // Two-character operators are tried first so <= is not split into < and =; the substring
        // is clipped at the end of the text.
        String two = sql.substring(i, Math.min(n, i + 2));
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
          i += 2;
        }
        else if ("=<>(),.*+-/?;".indexOf(c) >= 0) {
          i++;
        }
        else {
          // Any other character, such as %, fails at once with its 1-based position.
          throw new QueryParseException("Unexpected character '" + c + "' at position " + (i + 1) + ".");
        }
        tokens.add(new Token(SYMBOL, sql.substring(start, i), start));
      }
    }
    // Added even for empty text, so tokens is never empty and peek works at pos 0.
    tokens.add(new Token(END, "", n));
    return tokens;
  }
}
