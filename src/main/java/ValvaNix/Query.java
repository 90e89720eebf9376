package ValvaNix;

import java.util.Collections;
import java.util.List;

/** The SELECT a join runs for one of its tables (SessionContext.prepare). */
class Query extends MetadataCommand {
  /** The ? parameters the query holds: a table's query of a join has no condition, so none. */
  List<NumericLiteral> getParameters() {
    return Collections.emptyList();
  }
}
