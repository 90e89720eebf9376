package ValvaNix;

/**
 * A named node holding child nodes; index is its place in an array, -1 when it is not in one.
 */
public class ElementNode extends DataNode {
  final int index;

  public ElementNode(String name, DataNode value, int index) {
    super(name, Kind.Struct);
    this.index = index;
    // A null value leaves the node with no children.
    if (value != null) {
      addChild(value);
    }
  }
}
