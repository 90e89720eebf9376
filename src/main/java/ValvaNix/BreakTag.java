/*
 * Implements a break tag that accepts no attributes. Executing it throws BreakSignal to unwind to
 * an enclosing tag such as select, and code generation emits the equivalent throw statement.
 */
package ValvaNix;

public class BreakTag implements Tag {

  static final TagNameSet TAG_NAMES = new TagNameSet("break", "rsb:break",
    "api:break", "arc:break");

  private String name = null;

  private Element element;

  public BreakTag(Element template) throws TagException {
    super();
    this.element = template;
    this.name = TAG_NAMES.nameOf(this.element);
    // A null or empty attribute set passes; a single attribute is enough to reject the tag.
    if (!(this.element.attributes == null || this.element.attributes.size() == 0)) {
      throw new TagException(getName(), getName()
        + " should not have any attributes.", this.element);
    }
  }

  @Override
  public void execute(RenderContext context) throws MetadataException {

    context.enter(this.element.line);
    context.push(this);
    try {
      // The signal always propagates, but finally still calls leave, so the context's enter/push
      // and leave stay balanced.
      throw new BreakSignal(element);
    }
    finally {
      context.leave(this);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void generate(Generator out) throws MetadataException {
    if (out instanceof CodeWriter) {
      generateCode((CodeWriter)out);
    }
    else {
      out.unsupported(this.getName());
    }
  }

  private void generateCode(CodeWriter out) throws MetadataException {

    if (element != null) {
      out.emit(element).newLine();
    }
    out.write("throw new BreakSignal(null)").endStatement();
  }
}
