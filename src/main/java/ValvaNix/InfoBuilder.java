package ValvaNix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An operation's description, read from its <rsb:info> block: the input, output and ns elements with
 * their attributes (name, desc, required, default or def, source; values quoted or not, and a quote
 * closes a value only before the next attribute or the end of the element). write gives one row per
 * attribute of the type and name mask asked (name, type, description, source, req, def);
 * getParameters gives the inputs and outputs as columns, getDescription the desc of <rsb:info>.
 */
public class InfoBuilder {
  public static final int TYPE_ALL = 0;
  public static final int TYPE_INPUT = 1;
  public static final int TYPE_OUTPUT = 2;
  public static final int TYPE_NAMESPACE = 3;
  private static final String[] KINDS = { null, "input", "output", "namespace" };
  /**
   * An element is matched only with whitespace after its name, so one with no attributes, as
   * <input>, is not read; a '>' ends the element, even inside a quoted value.
   */
  private static final Pattern ELEMENT = Pattern.compile("<(input|output|ns|rsb:info)\\s([^>]*)>");
  /**
   * Example: desc='It's here' name='x' gives desc It's here, as the inner quote is not followed by
   * name= or the end of the element.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile(
      "([\\w:]+)\\s*=\\s*(?:'((?:[^']|'(?!\\s*(?:[\\w:]+\\s*=|/?\\s*$)))*)'|\"([^\"]*)\"|([^\\s'\"/>]+))");
  private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
  private int type = TYPE_ALL;
  private String mask;
  /** The desc of the <rsb:info> element: what the operation does. */
  private String description;

  /** A description of the named operation (the rows do not repeat the name). */
  public InfoBuilder(Object owner, String name) {
  }

  /**
   * One of the TYPE_ constants: write indexes KINDS with it, so no other value may be set.
   */
  public void setType(int type) {
    this.type = type;
  }

  /** Only the attributes whose name matches the mask ('*' for any text); null or empty for all. */
  public void setMask(String mask) {
    this.mask = mask;
  }

  /**
   * Adds to what earlier calls read; null reads as no elements. A later <rsb:info> replaces the
   * description.
   */
  public void setXml(String xml) {
    Matcher element = ELEMENT.matcher(xml == null ? "" : xml);
    while (element.find()) {
      Map<String, String> item = new LinkedHashMap<String, String>();
      item.put("type", element.group(1).equals("ns") ? "namespace" : element.group(1));
      Matcher attribute = ATTRIBUTE.matcher(element.group(2));
      while (attribute.find()) {
        String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
        // Attribute names are lower-cased, and a repeated name keeps its last value.
        item.put(attribute.group(1).toLowerCase(), value);
      }
      if (element.group(1).equals("rsb:info")) {
        description = item.get("desc");
        continue;
      }
      if (item.get("type").equals("namespace")) {
        // desc is taken from name before name is replaced by prefix.
        item.put("desc", item.get("name"));
        item.put("name", item.get("prefix"));
      }
      items.add(item);
    }
  }

  public String getDescription() {
    return description;
  }

  /** Pushes a row for each attribute of the type and mask asked. */
  public void write(ExecutionContext context) {
    for (Map<String, String> item : items) {
      if (type != TYPE_ALL && !KINDS[type].equals(item.get("type"))) continue;
      if (!StringUtil.isEmpty(mask) && !StringUtil.matches(item.get("name"), mask)) continue;
      context.setOutput("name", item.get("name"));
      context.setOutput("type", item.get("type"));
      context.setOutput("description", item.get("desc"));
      context.setOutput("source", item.get("source"));
      // Only inputs carry req, as "true" or "false"; a missing required reads as false.
      context.setOutput("req", item.get("type").equals("input") ? "" + StringUtil.toBoolean(item.get("required"), false) : null);
      // default wins over def when both are written.
      context.setOutput("def", item.containsKey("default") ? item.get("default") : item.get("def"));
      context.pushRow();
    }
  }

  /**
   * The inputs and outputs, in the order described, as columns (of type string) with the attributes
   * direction (input or output), required, description and default.
   */
  public List<ColumnMetadata> getParameters() {
    List<ColumnMetadata> parameters = new ArrayList<ColumnMetadata>();
    for (Map<String, String> item : items) {
      // Namespaces are not parameters.
      if (item.get("type").equals("namespace")) continue;
      ColumnMetadata parameter = new ColumnMetadata(item.get("name"), item.get("name"));
      parameter.setAttribute("direction", item.get("type"));
      parameter.setAttribute("required", "" + StringUtil.toBoolean(item.get("required"), false));
      parameter.setAttribute("description", item.get("desc"));
      parameter.setAttribute("default", item.containsKey("default") ? item.get("default") : item.get("def"));
      parameters.add(parameter);
    }
    return parameters;
  }
}
