/*
 * Checks the key, RSA and block-cipher helpers against the JDK's own classes and against fixed
 * vectors. EcPublicKey parses an encoded EC key, and RsaKeyData builds JDK key objects from its
 * big-integer fields. RsaUtil pads with PKCS#1 in both block types. BlockCipherFilter encrypts
 * whole 8-byte blocks in place, and CipherBlockHandler works with padding and an IV. The RSA and
 * EC keys are generated fresh on every run, so those checks compare round trips and key equality;
 * fixed expected outputs appear only where the key and input are fixed too.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;

class KeyAndCipherTest {
    /**
     * Lower-case hex with no separators, used both to parse inputs and to format results, so the
     * expected strings are written in lower case.
     */
    static final HexFormat HEX = HexFormat.of();

    /**
     * Returns a new 1024-bit pair on each call; that size fixes the 128-byte modulus that the
     * keySize check and the message-length limit below depend on.
     */
    static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    @Test
    void ecPublicKeyEqualsTheJdkKey() throws Exception {
        // A 256-bit and a 384-bit curve go through the same checks.
        for (String curve : new String[] {"secp256r1", "secp384r1"}) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec(curve));
            KeyPair pair = g.generateKeyPair();
            // getEncoded gives the X.509 SubjectPublicKeyInfo form; the digest name passed in is
            // kept as given.
            EcPublicKey key = new EcPublicKey(pair.getPublic().getEncoded(), "SHA256");
            assertEquals(pair.getPublic(), key.publicKey);
            assertEquals("SHA256", key.digest);
        }
        // An RSA key is also X.509 encoded but names another algorithm, and it is refused with a
        // message different from the one for bytes that cannot be decoded at all.
        ProviderException e = assertThrows(ProviderException.class, () -> new EcPublicKey(rsa().getPublic().getEncoded(), null));
        assertEquals("Unknown EC public key format.", e.getMessage());
        e = assertThrows(ProviderException.class, () -> new EcPublicKey(new byte[] {48, 9}, null));
        assertEquals("Error decoding key.", e.getMessage());
    }

    @Test
    void rsaKeyDataBuildsTheJdkKeys() throws Exception {
        KeyPair pair = rsa();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        RsaKeyData data = new RsaKeyData();
        // With no fields set, loadKeys fails with code 280.
        assertEquals(280, assertThrows(ProviderException.class, () -> data.loadKeys(null)).getCode());
        data.modulus = k.getModulus();
        data.publicExponent = k.getPublicExponent();
        data.privateExponent = k.getPrivateExponent();
        data.prime1 = k.getPrimeP();
        data.prime2 = k.getPrimeQ();
        // Only n, e, d, p and q are set, yet the private key must equal the JDK's CRT key, so the
        // derived exponents and coefficient must match exactly.
        data.loadKeys(null);
        // The CRT values left out are worked out from d, p and q.
        assertEquals(pair.getPrivate(), data.privateKey);
        assertEquals(pair.getPublic(), data.publicKey);
        // keySize gives the modulus length in bits, the 1024 asked of the generator.
        assertEquals(1024, data.keySize());
    }

    @Test
    void rsaUtilPkcs1InteroperatesWithTheJdk() throws Exception {
        KeyPair pair = rsa();
        // toByteArray gives big-endian two's complement and may start with a zero byte; RsaUtil
        // takes these arrays as they are.
        byte[] n = ((RSAPublicKey) pair.getPublic()).getModulus().toByteArray();
        byte[] e = ((RSAPublicKey) pair.getPublic()).getPublicExponent().toByteArray();
        byte[] d = ((RSAPrivateCrtKey) pair.getPrivate()).getPrivateExponent().toByteArray();
        byte[] msg = "signed digest".getBytes();
        // With PKCS#1 v1.5, the JDK pads as block type 1 when it encrypts with the private key,
        // and as block type 2 when it encrypts with the public key.
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Block type 1 both ways.
        jdk.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        // publicDecrypt with e undoes a private-key operation and strips the type 1 padding.
        assertArrayEquals(msg, RsaUtil.publicDecrypt(jdk.doFinal(msg), n, e));
        jdk.init(Cipher.DECRYPT_MODE, pair.getPublic());
        // With true, privateEncrypt pads as block type 1, which the JDK's public-key decryption
        // accepts.
        assertArrayEquals(msg, jdk.doFinal(RsaUtil.privateEncrypt(msg, n, d, true)));
        // Block type 2: the JDK's public-key encryption, undone with the private exponent, and RsaUtil's own.
        jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // Passing d where the exponent goes makes publicDecrypt act as a private-key decryption,
        // and it also strips type 2 padding.
        assertArrayEquals(msg, RsaUtil.publicDecrypt(jdk.doFinal(msg), n, d));
        // With false, privateEncrypt pads as type 2, and the round trip back goes through e.
        assertArrayEquals(msg, RsaUtil.publicDecrypt(RsaUtil.privateEncrypt(msg, n, d, false), n, e));
        // A 1024-bit modulus is 128 bytes and PKCS#1 padding takes at least 11 of them, so 117
        // bytes is the longest message; 118 is refused with code 220.
        assertEquals(220, assertThrows(ProviderException.class,
            () -> RsaUtil.privateEncrypt(new byte[118], n, d, true)).getCode());
        // Using the modulus itself as the ciphertext gives a value that is not below n, which is
        // also refused with code 220.
        assertEquals(220, assertThrows(ProviderException.class,
            () -> RsaUtil.publicDecrypt(n, n, e)).getCode());
    }

    /**
     * Works in place on data, from offset 0 over its whole length, so the hex returned is the
     * input array after the change.
     */
    static String tea(String key, String plain, int variant, boolean encrypt) throws Exception {
        byte[] data = HEX.parseHex(plain);
        BlockCipherFilter f = new BlockCipherFilter(HEX.parseHex(key), data, 0, data.length, 32, variant);
        if (encrypt)
            f.encode();
        else
            f.decode();
        return HEX.formatHex(data);
    }

    @Test
    void blockCipherFilterMatchesTeaVectors() throws Exception {
        // Each key is 16 bytes and each block 8 bytes.
        String zero = "00000000000000000000000000000000", key = "0123456712345678234567893456789a";
        assertEquals("41ea3a0a94baa940", tea(zero, "0000000000000000", 0, true));
        assertEquals("6a2f9cf3fccf3c55", tea(zero, "0102030405060708", 0, true));
        assertEquals("34e943b0900f5dcb", tea(key, "0000000000000000", 0, true));
        assertEquals("773dc179878a81c0", tea(key, "0102030405060708", 0, true));
        // Decoding the fourth vector's ciphertext gives its plaintext back.
        assertEquals("0102030405060708", tea(key, "773dc179878a81c0", 0, false));
        assertEquals("dee9d4d8f7131ed9", tea(zero, "0000000000000000", 1, true)); // XTEA
        // Whole blocks in place; the bytes after the last one are left as they are.
        assertEquals("0102030405060708" + "0000", tea(key, tea(key, "0102030405060708" + "0000", 1, true), 1, false));
        assertTrue(tea(key, "0102030405060708" + "0000", 1, true).endsWith("0000"));
    }

    @Test
    void cipherBlockHandlerRoundTripsWithPaddingAndIv() throws Exception {
        // An 8-byte key and an 8-byte IV, matching the 8-byte DES block.
        byte[] key = HEX.parseHex("133457799bbcdff1"), iv = HEX.parseHex("0001020304050607");
        byte[] msg = "thirteen byte".getBytes();
        CipherBlockHandler cbc = new CipherBlockHandler(key, iv, 0, 0);
        byte[] sealed = cbc.encrypt(msg);
        // With 0, 0 the 13-byte message is padded to 16, the next multiple of 8.
        assertEquals(16, sealed.length);
        assertArrayEquals(msg, cbc.decrypt(sealed));
        byte[] otherIv = iv.clone();
        otherIv[0] = 9;
        // Changing one IV byte changes the ciphertext, so the IV takes part in encryption.
        assertFalse(Arrays.equals(sealed, new CipherBlockHandler(key, otherIv, 0, 0).encrypt(msg)));
        // The well-known worked DES example, in ECB without padding.
        assertEquals("85e813540f0ab405", HEX.formatHex(new CipherBlockHandler(key, null, 1, 1).encrypt(HEX.parseHex("0123456789abcdef"))));
        // The 0, 1 pairing throws on the same 13-byte message that the 0, 0 pairing pads.
        assertThrows(Exception.class, () -> new CipherBlockHandler(key, iv, 0, 1).encrypt(msg));
    }
}
