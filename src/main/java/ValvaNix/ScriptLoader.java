package ValvaNix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loads a script's text: its <rsb:info> block, when it has one, becomes its descriptor (else null). */
public class ScriptLoader {
  /**
   * Lazy, so it stops at the first closing tag; [\s>] keeps a longer tag name from matching, and
   * [\s\S] spans lines.
   */
  private static final Pattern INFO = Pattern.compile("<rsb:info[\\s>][\\s\\S]*?</rsb:info>");
  public RowDescriptor descriptor;

  public ScriptLoader(Object owner) {
  }

  public void load(Object parent, String name, String script, Object arguments, Object output) {
    Matcher info = INFO.matcher(script);
    // Only the first block counts; every load replaces the descriptor, with null when there is
    // none.
    descriptor = info.find() ? new RowDescriptor(name, info.group()) : null;
  }
}
