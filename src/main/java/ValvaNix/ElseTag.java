package ValvaNix;

/**
 * The else tag: its body runs when the tag it stands in (a select) ran no branch.
 */
public class ElseTag extends BodyTag {

  static final TagNameSet TAG_NAMES = new TagNameSet("else", "rsb:else",
    "api:else", "arc:else");

  public ElseTag(Element template) {
    super(TAG_NAMES, template);
  }

  void generateCode(CodeWriter out) throws MetadataException {
    // The element's own line first, then its body, which stops at a break.
    out.emit(element).newLine();
    element.generateBody(out);
  }
}
