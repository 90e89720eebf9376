package ValvaNix;

import java.util.Vector;

/**
 * An element of a script: a node of the tree the SAX handler builds, with its attributes, its
 * line, and the tag made for it (impl). Its children are text nodes and elements.
 */
public class Element extends ElementNode {
  /**
   * In document order; getAttribute returns the first match.
   */
  public Vector<Attribute> attributes = new Vector<Attribute>();
  public int line;
  public Tag impl;

  public Element(String name) {
    // -1: not in an array; the name is held as the node's value.
    super(name, null, -1);
  }

  public String getName() {
    return (String)getValue();
  }

  /** The value of the attribute of that name (in any case), or null. */
  public String getAttribute(String name) {
    for (Attribute a : attributes) {
      if (a.getName().equalsIgnoreCase(name)) {
        return a.getValue();
      }
    }
    return null;
  }

  /** The child elements, text left out. */
  public Vector<Element> children() {
    Vector<Element> list = new Vector<Element>();
    for (int i = 0; i < size(); i++) {
      if (getChild(i) instanceof Element) {
        list.add((Element)getChild(i));
      }
    }
    return list;
  }

  /** Takes the element as a child when it is not one already. */
  public void adopt(Element element) {
    // Scans all children, so each adopt is linear in their number.
    if (!children().contains(element)) {
      addChild(element);
    }
  }

  /**
   * Makes the tag of each child element by its name, and of theirs in turn; an else joins the
   * tag it stands in.
   */
  public void bind() throws TagException {
    for (Element e : children()) {
      // The first tag set that knows the name wins.
      if (SelectTag.TAG_NAMES.nameOf(e) != null) {
        e.impl = new SelectTag(e);
      }
      else if (ChildTag.TAG_NAMES.nameOf(e) != null) {
        e.impl = new ChildTag(e);
      }
      else if (BreakTag.TAG_NAMES.nameOf(e) != null) {
        e.impl = new BreakTag(e);
      }
      else if (ElseTag.TAG_NAMES.nameOf(e) != null) {
        e.impl = new ElseTag(e);
        // Only this element's own tag hears of the else, so an else must be a direct child; at the
        // root impl is null and the else is not handed on.
        if (impl instanceof ElseAware) {
          ((ElseAware)impl).setElse(e);
        }
      }
      else {
        // An unknown name stops binding, naming the element.
        throw new TagException(e.getName(), "Unknown tag " + e.getName() + ".", e);
      }
      // Children are bound after their tag is set, so an else among them finds it.
      e.bind();
    }
  }

  /** Runs the body: text is written, each child element's tag runs. */
  public void render(RenderContext context) throws MetadataException {
    // Needs bind to have run; an unbound child element has no tag.
    for (int i = 0; i < size(); i++) {
      if (getChild(i) instanceof Element) {
        ((Element)getChild(i)).impl.execute(context);
      }
      else {
        // Non-element children are text nodes whose value is a String.
        context.write((String)getChild(i).getValue());
      }
    }
  }

  /** Writes the body's code: text as a write to the context, each child element's tag its own. */
  public void generateBody(CodeWriter out) throws MetadataException {
    for (int i = 0; i < size(); i++) {
      if (getChild(i) instanceof Element) {
        ((Element)getChild(i)).impl.generate(out);
        // The rest of the body after a break is not emitted.
        if (((Element)getChild(i)).impl instanceof BreakTag) {
          return;
        }
      }
      else {
        // CodeWriter.quote turns the text into a string literal.
        out.write("context.write(" + CodeWriter.quote((String)getChild(i).getValue()) + ")").endStatement();
      }
    }
  }
}
