package ValvaNix;

/**
 * The case tag of a select: its body runs when its value equals the select's.
 */
public class ChildTag implements Tag {

  static final TagNameSet TAG_NAMES = new TagNameSet("case", "rsb:case",
    "api:case", "arc:case");

  private final String name;

  private final ValueReference value;

  private final Element element;

  public ChildTag(Element template) throws TagException {
    this.element = template;
    this.name = TAG_NAMES.nameOf(template);
    if (template.getAttribute("value") == null) {
      throw new TagException(name, "The parameter value must be specified for " + name + ".", template);
    }
    this.value = new ValueReference(template.getAttribute("value"), template);
  }

  public boolean matches(String matchTo, RenderContext context) {
    return matchTo.equals(value.resolve(context));
  }

  @Override
  public void execute(RenderContext context) throws MetadataException {
    context.enter(element.line);
    context.push(this);
    try {
      element.render(context);
    }
    finally {
      context.leave(this);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  /** A case is written by its select. */
  @Override
  public void generate(Generator out) throws MetadataException {
    out.unsupported(name);
  }

  void generateCode(CodeWriter out, String select, String flag) throws MetadataException {
    out.emit(element).newLine();
    out.write("if (" + select + ".equals(new ValueReference(" + CodeWriter.quote(value.text)
      + ", null).resolve(context))) {").newLine().indent();
    if (flag != null) {
      out.write(flag + " = true").endStatement();
    }
    element.generateBody(out);
    out.dedent().write("}").newLine();
  }
}
