/*
 * Checks that FrameBuffer splits a byte stream into packets whatever the sizes of the pieces it is
 * fed. Each packet has a four-byte header whose last two bytes give the packet's total length, and
 * the buffer returns each complete packet through nextPacket.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class FrameBufferTest {
  static class TestChannel implements Channel {
    ByteArrayOutputStream out;
    int state = ProtocolState.IDLE_STATE;

    public void setOutputBuffer(ByteArrayOutputStream buffer) { out = buffer; }
    public int getState() { return state; }
    public void processFrameData(byte[] data, int offset, int length) { out.write(data, offset, length); }
  }

  /**
   * Bytes 2 and 3 hold the total length, header included, high byte first: packet(3, 300) has 1
   * and 44 there. The rest of the packet is filled with the channel number.
   */
  static byte[] packet(int channel, int length) {
    byte[] p = new byte[length];
    Arrays.fill(p, (byte) channel);
    p[0] = 0;
    p[1] = (byte) channel;
    p[2] = (byte) (length >> 8);
    p[3] = (byte) length;
    return p;
  }

  @Test
  void splitsAStreamFedInUnevenPieces() throws Exception {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    byte[][] packets = {packet(1, 4), packet(2, 9), packet(3, 300), packet(4, 5)};
    for (byte[] p : packets) stream.writeBytes(p);
    byte[] s = stream.toByteArray();
    TestChannel channel = new TestChannel();
    FrameBuffer fb = new FrameBuffer(channel);
    List<byte[]> got = new ArrayList<>();
    // The stream has 318 bytes; these cuts feed slices of 1, 2, 3, 11, 183, 110 and 8 bytes, so
    // headers and bodies split across feeds.
    int[] cuts = {0, 1, 3, 6, 17, 200, 310, s.length};
    for (int i = 1; i < cuts.length; i++) {
      // Outside the idle state the channel takes the bytes and writes them back into the buffer.
      channel.state = i % 2;
      fb.feed(s, cuts[i - 1], cuts[i] - cuts[i - 1]);
      for (Packet p; (p = fb.nextPacket()) != null; ) got.add(p.data);
    }
    assertArrayEquals(packets, got.toArray());

    // The header declares a total length of 0, shorter than the header itself.
    fb.feed(new byte[] {0, 1, 0, 0, 9}, 0, 5);
    assertThrows(ProtocolException.class, fb::nextPacket, "a zero length is not returned again and again");
  }
}
