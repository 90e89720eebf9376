package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** A query made of child queries, whose rows come one child's after another's (TreeCursor). */
class QueryTree extends Query {
  private final List<Query> children = new ArrayList<Query>();

  /**
   * The live list is returned, so callers add and remove children on it directly.
   */
  List<Query> getChildren() {
    return children;
  }
}
