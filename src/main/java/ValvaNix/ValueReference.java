package ValvaNix;

/**
 * A value written on a tag: text in brackets, [name], is the script variable of that name, any
 * other text is itself.
 */
public class ValueReference {
  final String text;

  public ValueReference(String text, Element element) {
    this.text = text;
  }

  public String resolve(RenderContext context) {
    // Only text both starting with [ and ending with ] is a variable; "[a" stays as it is.
    if (text.startsWith("[") && text.endsWith("]")) {
      return context.getRoot().resolve(text.substring(1, text.length() - 1));
    }
    return text;
  }
}
