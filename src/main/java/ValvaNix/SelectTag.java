/*
 * Implements a select (or switch) tag. It evaluates one value, runs each child case tag whose
 * matches test accepts that value, and runs an adopted else tag when no case ran. The value comes
 * either from a value expression or from an attr name resolved against the render context. A
 * BreakSignal thrown from a case or the else ends the select without error. The generated code has
 * the same shape and tracks matches in a flag variable.
 */
package ValvaNix;

import java.util.Enumeration;

public class SelectTag implements Tag, ElseAware {

  static final TagNameSet TAG_NAMES = new TagNameSet("select", "rsb:select",
    "api:select", "arc:select", "switch");

  private String name = null;

  /**
   * When the tag is built from an element, exactly one of refer and attr is set.
   */
  private ValueReference refer;

  private ValueReference attr;

  /**
   * Set only through setElse; null means there is no fallback.
   */
  private ElseTag elseTag;

  private Element element;

  public SelectTag(Element template) throws TagException {
    super();
    this.element = template;
    this.name = TAG_NAMES.nameOf(this.element);
    int count = 0;
    Enumeration items = this.element.attributes.elements();
    while (items.hasMoreElements()) {
      Attribute item = (Attribute)items.nextElement();
      String name = item.getName();
      String value = item.getValue();
      // Attribute names are compared case-insensitively, and any name other than value or attr
      // fails construction.
      if (name.equalsIgnoreCase("value")) {
        this.refer = new ValueReference(value, this.element);
      }
      else if (name.equalsIgnoreCase("attr")) {
        this.attr = new ValueReference(value, this.element);
      }
      else {
        throw new TagException(getName(),
          "Unknown attribute " + name + ".", this.element);
      }
      count++;
    }
    if ((this.refer == null && this.attr == null)) {
      throw new TagException(getName(),
        "The parameter value OR attr must be specified for " + getName() + ".",
        this.element);
    }
    if (this.refer != null && this.attr != null) {
      throw new TagException(getName(),
        "Both value OR attr cannot be specified for " + getName() + ".",
        this.element);
    }
  }

  @Override
  public void execute(RenderContext context) throws MetadataException {

    boolean matchedCase = false;
    context.enter(this.element.line);
    context.push(this);
    try {
      String matchTo = evaluateSelect(this, context);
      // The inner try lets a BreakSignal from a case or the else end the select quietly; other
      // MetadataExceptions reach the outer handler.
      try {
        // A null value runs no case, so the else, if present, still runs.
        if (matchTo != null) {
          Enumeration cases = this.element.children().elements();
          while (cases.hasMoreElements()) {
            Element item = (Element)cases.nextElement();
            if (item.impl instanceof ChildTag) {
              ChildTag caseTag = (ChildTag)item.impl;
              // Every matching case runs, not only the first, unless one breaks; a SkipSignal from
              // a case still counts as a match.
              if (caseTag.matches(matchTo, context)) {
                try {
                  caseTag.execute(context);
                  matchedCase = true;
                }
                catch (SkipSignal e) {
                  matchedCase = true;
                }
              }
            }
          }
        }
        // here if elseTag needs to be executed
        if (!matchedCase && this.elseTag != null) {
          this.elseTag.execute(context);
        }
      }
      catch (BreakSignal br) {
      }
    }
    catch (MetadataException ex) {
      // The failure is reported to the context before being rethrown, and finally pops the tag
      // either way.
      context.fail(this, ex);
      throw ex;
    }
    finally {
      context.leave(this);
    }
  }

  public static String evaluateSelect(SelectTag tag, RenderContext context)
    throws MetadataException {

    String matchedString = null;
    if (tag.refer != null) {
      matchedString = tag.refer.resolve(context);
    }
    else {
      String attrName = tag.attr.resolve(context);
      // A dotted attr name like "item.id" resolves "id" on the object named "item"; without a dot
      // it resolves on the root. There dotIndex is -1, so the substring is the whole name.
      int dotIndex = attrName.indexOf('.');
      if (dotIndex != -1) {
        matchedString = context.resolve(attrName.substring(0, dotIndex))
          .resolve(attrName.substring(dotIndex + 1));
      }
      else {
        matchedString = context.getRoot().resolve(
          attrName.substring(dotIndex + 1));
      }
    }
    return matchedString;
  }

  @Override
  public void setElse(Element elseElement) {

    // Other element types are ignored; an else element is adopted as a child of this element.
    if (elseElement.impl instanceof ElseTag) {
      this.element.adopt(elseElement);
      this.elseTag = (ElseTag)elseElement.impl;
    }
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Programmatic constructor. Unlike the element constructor it does not check that exactly one of
   * value or attr is set, and element is an empty one of that name.
   */
  public SelectTag(String name, String value, String attr)
    throws TagException {
    super();
    this.name = name;
    this.element = new Element(name);
    if (value != null) {
      this.refer = new ValueReference(value, null);
    }
    if (attr != null) {
      this.attr = new ValueReference(attr, null);
    }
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

    String flag = null;

    // The match flag is declared only when an else exists, so otherwise the case code receives
    // null.
    if (elseTag != null) {
      flag = out.uniqueName("foundMatch");
      out.writeFormat("boolean {0} = false", new String [] { flag })
        .endStatement();
    }
    String select = out.uniqueName("matchStr");
    out.write("String ").write(select).write(
      " = SelectTag.evaluateSelect(");
    out.writeCallArgs("SelectTag", this.getName(),
      this.refer, this.attr).write(", ");
    out.beginArgs().write(")").endStatement();
    // The generated try mirrors execute: its closing catch swallows a BreakSignal from the cases
    // or the else.
    out.write("try {").newLine().indent();
    out.writeFormat("if ({0} != null) ", new String [] { select }).write("{")
      .newLine().indent();
    Enumeration cases = element.children().elements();
    while (cases.hasMoreElements()) {
      Element item = (Element)cases.nextElement();
      if (item.impl instanceof ChildTag) {
        ChildTag caseTag = (ChildTag)item.impl;
        caseTag.generateCode(out,select, flag);
      }
    }
    out.dedent().write("}").newLine();
    if (elseTag != null) {
      out.writeFormat("if (!{0}) ", new String [] { flag })
        .write("{").newLine().indent();
      elseTag.generateCode(out);
      out.dedent().write("}").newLine();
    }
    out.dedent().write("} catch (BreakSignal brk) {").newLine().write("}").newLine();
  }
}
