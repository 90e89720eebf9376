/*
 * Enciphers and deciphers one 64-bit block in place in an int array with TEA or XTEA, after
 * loadKey turns 16 key bytes into the four-int key. Decrypt undoes encrypt only when given the
 * same key, round count and variant.
 */
package ValvaNix;

/** TEA (variant 0) and XTEA (variant 1) on one 64-bit block of two ints, with a 128-bit key of four ints. */
final class TeaCipher {
    private static final int DELTA = 0x9E3779B9;

    private TeaCipher() {
    }

    /** The first 16 bytes of key as four big-endian ints. */
    static void loadKey(byte[] key, int[] words) {
        // The & 0xFF stops sign extension of each byte, so bytes 01 02 03 04 give 0x01020304. The
        // key needs at least 16 bytes and words at least four slots.
        for (int i = 0; i < 4; i++)
            words[i] = (key[4 * i] & 0xFF) << 24 | (key[4 * i + 1] & 0xFF) << 16
                | (key[4 * i + 2] & 0xFF) << 8 | (key[4 * i + 3] & 0xFF);
    }

    static void encrypt(int[] v, int[] k, int rounds, int variant) {
        int v0 = v[0], v1 = v[1], sum = 0;
        // Any variant other than 1 runs TEA. The int additions wrap modulo 2^32, as both ciphers
        // need.
        for (int r = 0; r < rounds; r++) {
            if (variant == 1) {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                sum += DELTA;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
            } else {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
        }
        v[0] = v0;
        v[1] = v1;
    }

    static void decrypt(int[] v, int[] k, int rounds, int variant) {
        // DELTA times rounds wraps to the same sum that encrypt ends on. Each step below runs
        // encrypt's steps in reverse order.
        int v0 = v[0], v1 = v[1], sum = DELTA * rounds;
        for (int r = 0; r < rounds; r++) {
            if (variant == 1) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                sum -= DELTA;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            } else {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
        }
        v[0] = v0;
        v[1] = v1;
    }
}
