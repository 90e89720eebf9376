package ValvaNix;

import java.util.Collections;
import java.util.List;

/**
 * A query given by its condition: the key filter RowFilter builds, or the SELECT a join runs for one of its
 * tables (SessionContext.prepare).
 */
class Query extends MetadataCommand implements Filter {
  Query() {
  }

  Query(ConnectionContext where) {
    // The condition that filters the rows; the no-argument constructor leaves where at its
    // inherited default.
    this.where = where;
  }

  /** The ? parameters the query holds: a table's query of a join has no condition, so none. */
  List<NumericLiteral> getParameters() {
    return Collections.emptyList();
  }
}
