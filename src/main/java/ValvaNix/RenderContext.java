package ValvaNix;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * A running script: the text it writes, its named items (the root item holds the script's
 * variables), and the tags being run with the line of the last one entered.
 */
public class RenderContext {

  /** An object of a script: attributes with text values. */
  public static class Item {
    private final Map<String, String> attributes = new HashMap<>();

    public String resolve(String name) {
      return attributes.get(name);
    }

    public void set(String name, String value) {
      attributes.put(name, value);
    }
  }

  private final StringBuilder out = new StringBuilder();
  private final Item root = new Item();
  private final Map<String, Item> items = new HashMap<>();
  private final Deque<Tag> tags = new ArrayDeque<>();
  private int line;
  /** The first error of the run, with the tag and line it came from. */
  String error;

  public void write(String text) {
    out.append(text);
  }

  public String getOutput() {
    return out.toString();
  }

  public Item getRoot() {
    return root;
  }

  /** The item of that name, empty until its attributes are set. */
  public Item resolve(String name) {
    // Asking for a name creates and keeps its item, so later lookups return the same object.
    return items.computeIfAbsent(name, n -> new Item());
  }

  public void enter(int line) {
    this.line = line;
  }

  public void push(Tag tag) {
    tags.push(tag);
  }

  public void leave(Tag tag) {
    // Removes the first equal tag counted from the top of the stack, which need not be the last
    // one pushed.
    tags.remove(tag);
  }

  public void fail(Tag tag, MetadataException ex) {
    // Only the first failure is kept; later ones are dropped, so the message shows where the run
    // first went wrong.
    if (error == null) {
      error = tag.getName() + " (line " + line + "): " + ex.getMessage();
    }
  }
}
