package ValvaNix;

/**
 * A message of a framed protocol; its kind byte tells which message it is.
 */
public abstract class BaseMessage {

  public final byte kind;

  protected BaseMessage(byte kind) {
    // Final and set once; each subclass passes its own kind.
    this.kind = kind;
  }
}
