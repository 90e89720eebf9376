package ValvaNix;

/**
 * The base of the filters that transform data[off..off+len) in place, block by block: each whole block
 * is loaded into block as big-endian ints, process() transforms it, and it is stored back. Bytes after
 * the last whole block are left as they are.
 */
abstract class BlockFilter {
    private final byte[] data;
    private final int blockSize;
    private final int off;
    private final int len;
    /** 3 when encoding, 1 when decoding. */
    protected int mode;
    protected int[] block;
    protected boolean supportsEncode;
    protected boolean supportsDecode;

    /** Blocks of inSize bytes give outSize bytes; the filter works in place, so the two are equal. */
    BlockFilter(byte[] data, int inSize, int outSize, int off, int len) {
        this.data = data;
        this.blockSize = inSize;
        this.off = off;
        this.len = len;
        // block holds inSize / 4 ints; for example, 8-byte blocks give 2.
        this.block = new int[inSize / 4];
    }

    protected abstract void process() throws Exception;

    void encode() throws Exception {
        run(3, supportsEncode);
    }

    void decode() throws Exception {
        run(1, supportsDecode);
    }

    private void run(int mode, boolean supported) throws Exception {
        // The flags start false, so a subclass has to set the directions it supports.
        if (!supported)
            throw new UnsupportedOperationException();
        // Set before the loop, so process sees 3 or 1 for every block.
        this.mode = mode;
        // Only whole blocks are processed; for example, len 20 with 8-byte blocks does two and
        // leaves the last 4 bytes as they are.
        for (int p = off; p + blockSize <= off + len; p += blockSize) {
            // Bytes 4i to 4i+3 make int i, with the first byte highest.
            for (int i = 0; i < block.length; i++)
                block[i] = (data[p + 4 * i] & 0xFF) << 24 | (data[p + 4 * i + 1] & 0xFF) << 16
                    | (data[p + 4 * i + 2] & 0xFF) << 8 | (data[p + 4 * i + 3] & 0xFF);
            process();
            // Stored back in the same byte order, so a block process leaves unchanged comes out as
            // it went in.
            for (int i = 0; i < block.length; i++)
                for (int j = 0; j < 4; j++)
                    data[p + 4 * i + j] = (byte) (block[i] >>> (24 - 8 * j));
        }
    }
}
