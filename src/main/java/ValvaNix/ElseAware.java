package ValvaNix;

/**
 * A tag that takes an else element, run when the tag's own branches do not.
 */
public interface ElseAware {
  /**
   * Element.bind calls this when an else element is a direct child of this tag's element.
   */
  void setElse(Element elseElement);
}
