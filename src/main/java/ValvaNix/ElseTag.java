package ValvaNix;

/**
 * The else tag: its body runs when the tag it stands in (a select) ran no branch.
 */
public class ElseTag implements Tag {

  static final TagNameSet TAG_NAMES = new TagNameSet("else", "rsb:else",
    "api:else", "arc:else");

  private final String name;

  private final Element element;

  public ElseTag(Element template) {
    this.element = template;
    this.name = TAG_NAMES.nameOf(template);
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

  /** An else is written by the tag it stands in. */
  @Override
  public void generate(Generator out) throws MetadataException {
    out.unsupported(name);
  }

  void generateCode(CodeWriter out) throws MetadataException {
    out.emit(element).newLine();
    element.generateBody(out);
  }
}
