package ValvaNix;

/**
 * A dictionary entry: its key is the node's value, the entry's value its child.
 */
public class DictionaryEntryNode extends DataNode {
  public DictionaryEntryNode(Object name, DataNode value) {
    // Unlike ElementNode, the value is added even when null.
    super(name, Kind.Dictionary);
    addChild(value);
  }
}
