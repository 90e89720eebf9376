package ValvaNix;

/**
 * The context of a statement. The SAX handler only passes it on to its delegate.
 */
public class CommandContext {
}
