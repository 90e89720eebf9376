package ValvaNix;

import java.util.Arrays;
import java.util.List;

/**
 * The names under which one tag is written.
 */
public class TagNameSet {
  private final List<String> names;

  public TagNameSet(String... names) {
    this.names = Arrays.asList(names);
  }

  /** The element's name when it is one of these, else null. */
  public String nameOf(Element element) {
    // An exact, case-sensitive match against any of the names; the element's own name is returned.
    return names.contains(element.getName()) ? element.getName() : null;
  }
}
