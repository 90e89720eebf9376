package ValvaNix;

import java.util.ArrayList;

/** The keys of ORDER BY, in order. */
public class SortList extends ArrayList<SortClause> {
}
