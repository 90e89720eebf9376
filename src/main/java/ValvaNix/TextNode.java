package ValvaNix;

/**
 * A node of text.
 */
public class TextNode extends DataNode {
  public TextNode(String text) {
    // Every text node is of kind Primitive.
    super(text, Kind.Primitive);
  }
}
