/*
 * Case branch of a select: the constructor rejects a tag with no value attribute, matches tests it
 * against the select's value, and generateCode writes that test as Java, setting the caller's flag
 * when the branch is taken.
 */
package ValvaNix;

/**
 * The case tag of a select: its body runs when its value equals the select's.
 */
public class ChildTag extends BodyTag {

  static final TagNameSet TAG_NAMES = new TagNameSet("case", "rsb:case",
    "api:case", "arc:case");

  private final ValueReference value;

  public ChildTag(Element template) throws TagException {
    super(TAG_NAMES, template);
    if (template.getAttribute("value") == null) {
      throw new TagException(name, "The parameter value must be specified for " + name + ".", template);
    }
    this.value = new ValueReference(template.getAttribute("value"), template);
  }

  public boolean matches(String matchTo, RenderContext context) {
    // Calling equals on matchTo means a value that resolves to null gives false.
    return matchTo.equals(value.resolve(context));
  }

  void generateCode(CodeWriter out, String select, String flag) throws MetadataException {
    out.emit(element).newLine();
    // The generated code resolves the value text again at run time.
    out.write("if (" + select + ".equals(new ValueReference(" + CodeWriter.quote(value.text)
      + ", null).resolve(context))) {").newLine().indent();
    if (flag != null) {
      out.write(flag + " = true").endStatement();
    }
    element.generateBody(out);
    out.dedent().write("}").newLine();
  }
}
