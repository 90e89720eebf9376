/*
 * Performs RSA with PKCS#1 v1.5-style block padding over raw BigInteger arithmetic. privateEncrypt
 * pads data into a block the size of the modulus and raises it to the private exponent;
 * publicDecrypt raises a block to the public exponent, checks the padding and strips it. Byte
 * arrays for keys and data are read as unsigned big-endian numbers, and size and padding failures
 * are raised as ProviderException with code 220.
 */
package ValvaNix;

import java.math.BigInteger;

public class RsaUtil
{
    public static byte[] publicDecrypt(final byte[] data, final byte[] modulus, final byte[] exponent) throws ProviderException {
        // The signum 1 makes the bytes unsigned, so a leading byte of 0x80 or above is not read as
        // negative.
        return publicDecryptRaw(data, new BigInteger(1, modulus), new BigInteger(1, exponent));
    }
    
    private static byte[] publicDecryptRaw(final byte[] encryptedData, final BigInteger modulus, final BigInteger publicExponent) throws ProviderException {
        // Block size is the modulus length in whole bytes; a 1024-bit modulus gives (1024+7)/8 =
        // 128.
        final int blockSize = (modulus.bitLength() + 7) / 8;
        final BigInteger integer = new BigInteger(1, encryptedData);
        // compareTo returns -1 only when the data is strictly below the modulus, so a value equal
        // to it is rejected as well.
        if (integer.compareTo(modulus) != -1) {
            throw new ProviderException(220, "RSA Error: Encrypted data is greater than modulus.");
        }
        final BigInteger value = integer.modPow(publicExponent, modulus);
        final byte[] decryptedData = value.toByteArray();
        // A padded block loses its leading zero byte in toByteArray()
        if (decryptedData.length == blockSize - 1) {
            // The first remaining byte is the block type; values above 2 are rejected.
            if (decryptedData[0] > 2) {
                throw new ProviderException(220, "RSA Error: Incorrect encryption-block formatting.");
            }
            int delimiterIndex;
            // The scan starts after the type byte and stops at the first zero, which separates
            // padding from data.
            for (delimiterIndex = 1; delimiterIndex < decryptedData.length && decryptedData[delimiterIndex] != 0; ++delimiterIndex) {}
            // A delimiter at index 9 means eight padding bytes at positions 1 to 8, the minimum
            // accepted.
            if (delimiterIndex < 9) {
                throw new ProviderException(220, "RSA Error: Inadequate amount of padding in encrypted message.");
            }
            if (delimiterIndex == decryptedData.length) {
                throw new ProviderException(220, "RSA Error: No delimiter between padding and encrypted data found.");
            }
            // The payload is everything after the delimiter; a 127-byte array with its delimiter
            // at index 9 returns 117 bytes.
            final byte[] result = new byte[decryptedData.length - delimiterIndex - 1];
            System.arraycopy(decryptedData, delimiterIndex + 1, result, 0, result.length);
            return result;
        }
        else {
            // A result of any other length is treated as unpadded and returned only if it is at
            // least 11 bytes shorter than the block; longer output fails, with a different message
            // when its first byte exceeds 2.
            if (decryptedData.length <= blockSize - 11) {
                return decryptedData;
            }
            String message = "RSA Error: Inadequate amount of padding in encrypted message.";
            if (decryptedData[0] > 2) {
                message = "RSA Error: cipher text may not have been created using the public key corresponding to the specified private key data.";
            }
            throw new ProviderException(220, message);
        }
    }
    
    public static byte[] privateEncrypt(final byte[] data, final byte[] modulus, final byte[] privateExponent, final boolean eccAuth) throws ProviderException {
        return privateEncryptRaw(data, new BigInteger(1, modulus), new BigInteger(1, privateExponent), eccAuth);
    }
    
    private static byte[] privateEncryptRaw(final byte[] data, final BigInteger modulus, final BigInteger privateExponent, final boolean eccAuth) throws ProviderException {
        final int blockSize = (modulus.bitLength() + 7) / 8;
        // Three bytes are reserved for the leading zero, the block-type byte and the delimiter;
        // with a 128-byte block, 117 data bytes leave exactly the minimum 8 padding bytes and 118
        // are refused.
        final int paddingSize = blockSize - 3 - data.length;
        if (paddingSize < 8) {
            throw new ProviderException(220, "Cannot apply RSA encryption: data is too long.");
        }
        final byte[] paddedKey = new byte[blockSize];
        paddedKey[0] = 0;
        // Block type 1 pads with 0xFF bytes, block type 2 with random non-zero bytes
        if (eccAuth) {
            paddedKey[1] = 1;
            for (int i = 0; i < paddingSize; ++i) {
                paddedKey[2 + i] = -1;
            }
        }
        else {
            paddedKey[1] = 2;
            final RandomSource rnd = new RandomSource();
            for (int i = 0; i < paddingSize; ++i) {
                paddedKey[2 + i] = (byte)(rnd.nextInt(255) + 1);
            }
        }
        // The zero delimiter is what the decrypting side scans for to find where the data starts.
        paddedKey[2 + paddingSize] = 0;
        System.arraycopy(data, 0, paddedKey, 3 + paddingSize, data.length);
        final BigInteger value = new BigInteger(1, paddedKey).modPow(privateExponent, modulus);
        byte[] result = value.toByteArray();
        // Output is normalised to exactly blockSize bytes: a sign byte added by toByteArray is
        // dropped, and a short result, which happens when the value has leading zero bytes, is
        // left-padded with zeros.
        if (result.length == blockSize + 1) {
            if (result[0] == 0) {
                final byte[] trimmed = new byte[result.length - 1];
                System.arraycopy(result, 1, trimmed, 0, trimmed.length);
                result = trimmed;
            }
        }
        else if (result.length < blockSize) {
            final byte[] padded = new byte[blockSize];
            for (int j = 0; j < blockSize - result.length; ++j) {
                padded[j] = 0;
            }
            System.arraycopy(result, 0, padded, blockSize - result.length, result.length);
            result = padded;
        }
        else if (result.length > blockSize) {
            throw new ProviderException(220, "Length mismatch!");
        }
        return result;
    }
}
