/*
 * Holds a tag byte, a time value, text and a data array in final fields, and passes a fixed type
 * byte to BaseMessage.
 */
package ValvaNix;

public final class MessageFrame extends BaseMessage {

  public final byte tag;

  public final long time;

  public final String text;

  public final byte [] data;

  public MessageFrame(byte tag, long time,
                      String text, byte [] data) {
    super((byte) -83);
    this.tag = tag;
    this.time = time;
    this.text = text;
    this.data = data;
  }
}
