/*
 * When opened, runs each child query of a tree through the QueryContext and gathers all their
 * rows, in list order, into this one cursor.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** The rows of a query tree's children, one child's after another's, read when the cursor is opened. */
class TreeCursor extends ResultCursor {
  private final List<?> children;
  private final QueryContext context;
  private final ColumnList parameters;
  private final int capacity;
  private final SessionContext session;

  TreeCursor(List<?> children, PlanExecutor executor, QueryContext context, ColumnList parameters, int capacity,
      SessionContext session) {
    // Labels, types and rows stay empty until open fills them.
    super(new String[0], new int[0], new ArrayList<Object[]>());
    this.children = children;
    this.context = context;
    this.parameters = parameters;
    this.capacity = capacity;
    this.session = session;
  }

  @Override
  void open() throws MetadataException {
    for (Object child : children) {
      // Each child must be a Query or the cast throws. Labels and types are replaced per child, so
      // the last child's remain, and with no children they stay empty.
      ResultCursor cursor = context.open((Query) child, parameters, capacity, session.getTransaction(), null);
      labels = cursor.labels;
      types = cursor.types;
      rows.addAll(cursor.rows);
    }
  }
}
