package ValvaNix;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Builds the node tree from a handler's events: a node added goes under the open one and is open
 * until its end tag's name comes, text goes under the open node. The root is a nameless Element.
 */
public class HandlerDelegate {
  private final Element root = new Element("");
  private final Deque<DataNode> open = new ArrayDeque<DataNode>();
  List<String> entries;
  Map<String, String> options;

  public HandlerDelegate(CommandContext context) {
    // The root stays at the bottom of the stack, so nodes and text before any element still have a
    // parent.
    open.push(root);
  }

  public Element getRoot() {
    return root;
  }

  public void addNode(DataNode node) {
    open.peek().addChild(node);
    open.push(node);
  }

  /** The end of the open node. */
  public void handleString(String name) {
    // The name is not compared; the innermost open node is the one that closes.
    open.pop();
  }

  public void characters(char[] ch, int start, int length) {
    // Each call adds its own text node; adjacent chunks are not merged.
    open.peek().addChild(DataNode.ofText(new String(ch, start, length)));
  }

  public void setEntries(List<String> entries) {
    this.entries = entries;
  }

  public void setOptions(Map<String, String> options) {
    this.options = options;
  }

  /** The tree is complete; no node stays open. */
  public void close() {
    // After this, peek returns null, so addNode and characters throw NullPointerException.
    open.clear();
  }
}
