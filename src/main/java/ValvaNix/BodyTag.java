package ValvaNix;

/**
 * A tag whose body runs as a branch of the tag it stands in (the case and else of a select): the tag it
 * stands in writes its code.
 */
abstract class BodyTag implements Tag {
  protected final String name;

  protected final Element element;

  BodyTag(TagNameSet names, Element template) {
    this.element = template;
    this.name = names.nameOf(template);
  }

  @Override
  public void execute(RenderContext context) throws MetadataException {
    context.enter(element.line);
    context.push(this);
    // Leaving in finally takes the tag off the context even when the body throws, a BreakSignal
    // included.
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

  @Override
  public void generate(Generator out) throws MetadataException {
    // Only the tag this stands in writes this branch's code.
    out.unsupported(name);
  }
}
