package ValvaNix;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back, one byte a character (ISO-8859-1), as HPACK string lengths count them.
 */
class TextUtil {
    public static byte[] toBytes(String text) {
        // Characters above U+00FF cannot be encoded and become '?', so the length is always one
        // byte per character.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String fromBytes(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
