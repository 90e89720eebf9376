package ValvaNix;

import java.util.ArrayList;

/** The parameters of a statement, item i at statement position i + 1. */
class ColumnList extends ArrayList<ParameterItem> {
}
