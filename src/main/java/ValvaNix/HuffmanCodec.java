package ValvaNix;

import java.io.ByteArrayOutputStream;

/**
 * The HPACK Huffman code (RFC 7541 appendix B). The code is canonical (codes in order of length, then of symbol), so
 * the code lengths of the 257 symbols, one base-32 digit each with EOS last, give it.
 */
class HuffmanCodec {
    /**
     * Character.digit with radix 32 reads 0-9 as 0-9 and a-v as 10-31, so lengths run up to 30
     * bits.
     */
    private static final String LENGTHS = "dnsssssssoussussssssssusssssssss6aacd68baa8b8666555666666678f6cad67777777777777777777777878djde6"
        + "f56565666577666567655677777fbedskmkkmmmnmnnnnnonoomnonnnnlmnmnnomlkmmnnlnmmolmnnllmlnmnnkmmmnmmn"
        + "qqkjmnmpqqqrrqopjlqrrqrollqqsrrrkoklmllnmmppooqnqrqqrrrrrsrrrrrqu";

    private static final int[] CODES = new int[257];

    private static final int[] SYMBOLS = new int[257];

    /**
     * Indexed by code length from 1 to 30. Index 0 stays 0, which is what decode relies on before
     * its first bit.
     */
    private static final int[] COUNTS = new int[31];

    static {
        int code = 0;
        int k = 0;
        // Symbols of one length get consecutive codes in symbol order, and the code doubles before
        // the next length. For example, if length 5 ends at 00010, length 6 starts at 000110.
        for (int len = 1; len < 31; len++, code <<= 1) {
            for (int s = 0; s < 257; s++) {
                if (length(s) == len) {
                    COUNTS[len]++;
                    SYMBOLS[k++] = s;
                    CODES[s] = code++;
                }
            }
        }
    }

    private static int length(int symbol) {
        return Character.digit(LENGTHS.charAt(symbol), 32);
    }

    public static byte[] encode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int n = 0;
        for (byte b : TextUtil.toBytes(text)) {
            // Only the low n bits are still unwritten. n stays under 8 + 30, so they fit, and bits
            // shifted out of the long were already written.
            bits = bits << length(b & 0xFF) | CODES[b & 0xFF];
            for (n += length(b & 0xFF); n >= 8; n -= 8)
                out.write((int)(bits >> (n - 8)));
        }
        // The last byte is padded with the leading ones of the EOS code.
        if (n > 0)
            out.write((int)(bits << (8 - n) | 0xFF >> n));
        return out.toByteArray();
    }

    /** Bits left over after the last whole code are the padding. */
    public static String decode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int code = 0;
        int first = 0;
        int index = 0;
        int len = 0;
        for (byte b : data) {
            for (int i = 7; i >= 0; i--) {
                // first is the first code of the current length, and index is where that length's
                // symbols start in SYMBOLS.
                first = (first + COUNTS[len]) << 1;
                index += COUNTS[len++];
                code = code << 1 | (b >> i) & 1;
                // Code minus first is below the count only when code is one of this length's
                // codes.
                if (code - first < COUNTS[len]) {
                    out.write(SYMBOLS[index + code - first]);
                    code = first = index = len = 0;
                }
            }
        }
        return TextUtil.fromBytes(out.toByteArray());
    }
}
