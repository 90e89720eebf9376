package ValvaNix;

import java.util.ArrayList;

/** The children of a GroupNode. */
public class NodeList<T> extends ArrayList<T> {
}
