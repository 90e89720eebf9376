package ValvaNix;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** The DER writer of the ASN.1 runtime: elements are written in order, then wrapped under a tag. */
class Asn1Writer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void write(byte[] encoded) {
        out.writeBytes(encoded);
    }

    /** Writes value as one element under tag. */
    void writeValue(byte[] value, int tag) {
        out.write(tag);
        // Lengths below 128 use the short form; otherwise 0x80 plus the count of length bytes
        // follows. For example, 300 is written as 0x82 0x01 0x2C.
        int n = value.length < 0x80 ? 0 : value.length < 0x100 ? 1 : value.length < 0x10000 ? 2 : 3;
        if (n > 0)
            out.write(0x80 | n);
        // Length bytes go most significant first, and write keeps only the low 8 bits of each.
        for (int i = n == 0 ? 0 : n - 1; i >= 0; i--)
            out.write(value.length >>> (8 * i));
        out.writeBytes(value);
    }

    /** Writes value as a DER INTEGER (its shortest two's complement) under tag. */
    void writeInteger(int value, int tag) {
        // For example, 128 becomes 00 80; the leading zero keeps it positive.
        writeValue(BigInteger.valueOf(value).toByteArray(), tag);
    }

    /** Makes what was written so far the content of one element under tag. */
    void wrap(int tag) {
        byte[] content = out.toByteArray();
        // Reset before writing, so the wrapped element replaces what it wraps.
        out.reset();
        writeValue(content, tag);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
