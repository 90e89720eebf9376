/*
 * Tests HPACK header compression as used by HTTP/2 HEADERS frames. A HeaderBlockContext or
 * HeaderTable holds the dynamic table across blocks, so blocks must be decoded in the order they
 * were encoded. The tests cover frame round trips with padding and priority, the reference blocks
 * named by rfc7541AppendixC, dynamic-table size updates and bad indices, and exchange in both
 * directions with the com.twitter.hpack encoder and decoder.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import com.twitter.hpack.Decoder;
import com.twitter.hpack.Encoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class Http2HeadersFrameTest {
  static final String[] LIST = {":method: POST", ":path: /api/v1", ":authority: example.com", "x-trace: Abc-123",
      "cookie: a=1", "cookie: b=2", "user-agent: Test/1.0"};

  static Vector<HeaderField> fields(String... headers) {
    Vector<HeaderField> v = new Vector<>();
    // The search for ": " starts at index 1, so a pseudo-header keeps its colon: ":method: POST"
    // splits at 7 into ":method" and "POST".
    for (String h : headers) v.add(new HeaderField(h.substring(0, h.indexOf(": ", 1)), h.substring(h.indexOf(": ", 1) + 2)));
    return v;
  }

  static List<String> text(List<?> fields) {
    List<String> out = new ArrayList<>();
    for (Object f : fields) out.add(((HeaderField) f).getName() + ": " + ((HeaderField) f).getValue());
    return out;
  }

  static List<String> decode(HeaderTable table, String hex) {
    byte[] b = HexFormat.of().parseHex(hex.replace(" ", ""));
    return text(Http2HeadersFrame.decodeHeaders(b, 0, b.length, table));
  }

  @SuppressWarnings("unchecked")
  static Http2HeadersFrame frame(HeaderBlockContext ctx, String... headers) {
    Http2HeadersFrame f = new Http2HeadersFrame(ctx);
    f.getHeaders().addAll(fields(headers));
    // The END_HEADERS flag marks the block as complete in this one frame.
    f.markEndHeaders();
    return f;
  }

  @Test
  void roundTripThroughHeadersFrames() {
    // Sender and receiver each keep their own table; the two stay alike only while every frame
    // from out is parsed by in, in order.
    HeaderBlockContext out = new HeaderBlockContext(), in = new HeaderBlockContext();
    Http2HeadersFrame sent = frame(out, LIST);
    sent.setPadLength(3);
    sent.markPriority();
    sent.setStreamDependency(5);
    sent.setWeight(200);
    // A new frame goes out with END_STREAM set, as the second frame shows, so it is cleared here.
    sent.setEndStream(false);
    byte[] wire = sent.toBytes();
    // With Huffman coding, the literal value text does not show in the wire bytes.
    assertFalse(TextUtil.fromBytes(wire).contains("Abc-123"), "Huffman coded");
    Http2HeadersFrame got = new Http2HeadersFrame(in);
    got.parse(wire);
    assertEquals(List.of(LIST), text(got.getHeaders()));
    assertEquals(List.of(3, 5, 200, false, true), List.of(got.getPadLength(), got.getStreamDependency(),
        got.getWeight(), got.isEndStream(), got.hasEndHeadersFlag()));

    // Huffman off; the encoder's table now holds the first frame's literals, so those go out as one-byte indices.
    out.huffman = false;
    String[] list2 = {":method: POST", ":path: /api/v1", "x-trace: Abc-123", "cookie: a=1", "cookie: b=2", "x-new: Plain"};
    sent = frame(out, list2);
    wire = sent.toBytes();
    assertEquals(5 + 1 + 1 + 5 + 1 + 5, sent.getDataLength());
    assertTrue(TextUtil.fromBytes(wire).contains("Plain"));
    got = new Http2HeadersFrame(in);
    got.parse(wire);
    assertEquals(List.of(list2), text(got.getHeaders()));
    assertTrue(got.isEndStream());
  }

  static final List<String> REQUESTS = List.of(":method: GET", ":scheme: http", ":path: /", ":authority: www.example.com",
      "cache-control: no-cache", ":scheme: https", ":path: /index.html", "custom-key: custom-value");
  static final String DATE = "date: Mon, 21 Oct 2013 20:13:2", LOC = "location: https://www.example.com";
  static final List<String> RESPONSE1 = List.of(":status: 302", "cache-control: private", DATE + "1 GMT", LOC);

  void requests(String... hex) {
    // One table serves all three blocks, because later requests refer to entries the earlier ones
    // added.
    HeaderTable t = new HeaderTable(4096);
    assertEquals(REQUESTS.subList(0, 4), decode(t, hex[0]));
    assertEquals(REQUESTS.subList(0, 5), decode(t, hex[1]));
    // The third request reuses :method and :authority and brings in new :scheme, :path and
    // custom-key.
    assertEquals(List.of(REQUESTS.get(0), REQUESTS.get(5), REQUESTS.get(6), REQUESTS.get(3), REQUESTS.get(7)), decode(t, hex[2]));
  }

  void responses(String... hex) {
    // A 256-byte table: the second and third responses evict entries.
    HeaderTable t = new HeaderTable(256);
    assertEquals(RESPONSE1, decode(t, hex[0]));
    // The second response changes only :status and reuses the three entries after it from the
    // table.
    assertEquals(List.of(":status: 307", "cache-control: private", DATE + "1 GMT", LOC), decode(t, hex[1]));
    assertEquals(List.of(":status: 200", "cache-control: private", DATE + "2 GMT", LOC, "content-encoding: gzip",
        "set-cookie: foo=ASDJKHQKBZXOQWEOPIUAXQWEOIU; max-age=3600; version=1"), decode(t, hex[2]));
    assertThrows(Http2Exception.class, () -> decode(t, "c3"), "the first response's entries are gone");
  }

  @Test
  void rfc7541AppendixC() {
    requests("828684410f7777772e6578616d706c652e636f6d", "828684be58086e6f2d6361636865",
        "828785bf400a637573746f6d2d6b65790c637573746f6d2d76616c7565");
    requests("828684418cf1e3c2e5f23a6ba0ab90f4ff", "828684be5886a8eb10649cbf",
        "828785bf408825a849e95ba97d7f8925a849e95bb8e8b4bf");
    responses("4803333032580770726976617465611d4d6f6e2c203231204f637420323031332032303a31333a323120474d54"
        + "6e1768747470733a2f2f7777772e6578616d706c652e636f6d", "4803333037c1c0bf",
        "88c1611d4d6f6e2c203231204f637420323031332032303a31333a323220474d54c05a04677a69707738666f6f3d4153444a"
        + "4b48514b425a584f5157454f50495541585157454f49553b206d61782d6167653d333630303b2076657273696f6e3d31");
    responses("488264025885aec3771a4b6196d07abe941054d444a8200595040b8166e082a62d1bff6e919d29ad171863c78f0b97c8e9ae82ae43d3",
        "4883640effc1c0bf", "88c16196d07abe941054d444a8200595040b8166e084a62d1bffc05a839bd9ab77ad94e7821dd7f2e6c7b335dfdf"
        + "cd5b3960d5af27087f3672c1ab270fb5291f9587316065c003ed4ee5b1063d5007");
  }

  @Test
  void sizeUpdatesAndBadIndices() {
    // The entry added by hand is removed again by the size update to 0 in the block below.
    HeaderTable t = new HeaderTable(256);
    t.add("x-a", "1");
    // 0x20-0x3F: size updates, no header. 0x3fe101 sets 256, 0x20 sets 0 and empties the table.
    assertEquals(List.of(":method: GET", ":method: GET"), decode(t, "3fe101 82 20 82"));
    Http2Exception e = assertThrows(Http2Exception.class, () -> decode(t, "be"));
    assertEquals(9, e.code);
    assertThrows(Http2Exception.class, () -> decode(t, "80"));
    assertThrows(Http2Exception.class, () -> decode(t, "3fe201"), "257 is beyond the limit");
  }

  @Test
  void interoperatesWithTwitterHpack() throws Exception {
    Encoder encoder = new Encoder(4096);
    HeaderTable ours = new HeaderTable(4096);
    HeaderBlockContext out = new HeaderBlockContext();
    Decoder decoder = new Decoder(8192, 4096);
    for (int round = 0; round < 2; round++) {
      ByteArrayOutputStream block = new ByteArrayOutputStream();
      // The second round starts with a size update to 256 that the decoder must apply before the
      // headers.
      if (round == 1) encoder.setMaxHeaderTableSize(block, 256);
      for (HeaderField f : fields(LIST))
        encoder.encodeHeader(block, f.getName().getBytes(), f.getValue().getBytes(), f.getName().equals("cookie"));
      byte[] b = block.toByteArray();
      assertEquals(List.of(LIST), text(Http2HeadersFrame.decodeHeaders(b, 0, b.length, ours)));

      List<String> got = new ArrayList<>();
      byte[] wire = frame(out, LIST).toBytes(); // the header block follows the 9-byte frame header
      // This library's Decoder checks the other direction: it must read blocks built by this code,
      // table updates included.
      decoder.decode(new ByteArrayInputStream(wire, 9, wire.length - 9),
          (n, v, s) -> got.add(new String(n) + ": " + new String(v)));
      // false means no header was dropped for going over the decoder's 8192-byte list size.
      assertFalse(decoder.endHeaderBlock());
      assertEquals(List.of(LIST), got);
    }
  }
}
