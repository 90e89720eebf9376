package ValvaNix;

/**
 * Thrown by the break tag to end the enclosing select or loop, which catches it.
 */
public class BreakSignal extends RuntimeException {
  public BreakSignal(Element element) {
    // Without an element the message is just "break".
    super("break" + (element == null ? "" : " at line " + element.line));
  }
}
