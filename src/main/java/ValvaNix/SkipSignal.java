package ValvaNix;

/**
 * Thrown to leave the rest of a tag's body; a select counts the case that threw it as matched.
 */
public class SkipSignal extends RuntimeException {
}
