package ValvaNix;

import java.text.MessageFormat;

/**
 * Writes the Java code of a script's tags. The code runs against a RenderContext named context.
 */
public class CodeWriter extends Generator {
  private final StringBuilder code = new StringBuilder();
  private int depth;
  private int names;
  private boolean lineStart = true;

  public CodeWriter write(String text) {
    // Indentation goes in only at a line's start, so several writes build one line.
    if (lineStart) {
      code.append("\t".repeat(depth));
      lineStart = false;
    }
    code.append(text);
    return this;
  }

  public CodeWriter newLine() {
    code.append('\n');
    lineStart = true;
    return this;
  }

  public CodeWriter endStatement() {
    return write(";").newLine();
  }

  public CodeWriter indent() {
    depth++;
    return this;
  }

  public CodeWriter dedent() {
    // Each dedent must match an indent: a negative depth makes repeat throw at the next line
    // start.
    depth--;
    return this;
  }

  /** A comment naming the element and its line. */
  public CodeWriter emit(Element element) {
    return write("// <" + element.getName() + "> line " + element.line);
  }

  public String uniqueName(String base) {
    // One counter serves every base: uniqueName("i") then uniqueName("j") give i1 and j2.
    return base + (++names);
  }

  public CodeWriter writeFormat(String format, String[] args) {
    // MessageFormat rules apply: a single quote in the format escapes, so write '' for one quote.
    return write(MessageFormat.format(format, (Object[])args));
  }

  /** The constructor call of a tag class from its name and two values (null when not given). */
  public CodeWriter writeCallArgs(String cls, String name, ValueReference first, ValueReference second) {
    return write("new " + cls + "(" + quote(name) + ", " + quote(first == null ? null : first.text)
      + ", " + quote(second == null ? null : second.text) + ")");
  }

  /** The argument every generated call takes: the render context. */
  public CodeWriter beginArgs() {
    return write("context");
  }

  /** A Java string literal of the text, or null. */
  static String quote(String text) {
    // Backslashes are doubled first so the backslashes added for quotes and line breaks stay
    // single.
    return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
      .replace("\n", "\\n").replace("\r", "\\r") + "\"";
  }

  @Override
  public String toString() {
    return code.toString();
  }
}
