package ValvaNix;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

/** The base of the EC keys: the named curve, the digest for signatures and the JDK's key. */
abstract class EcKey extends AsymmetricKey {
    ObjectIdentifier curve;
    String digest;

    /** Builds publicKey from an uncompressed point (0x04, X, Y) on the curve named by its OID. */
    void setKeyData(byte[] point, String curveOid) throws ProviderException {
        // The bytes after 0x04 split into X and Y; e.g. a 65-byte point gives n = 32.
        int n = (point.length - 1) / 2;
        // A leading byte other than 4, as in compressed points, or an even length is rejected.
        if (point.length < 3 || point[0] != 4 || point.length != 2 * n + 1)
            throw new ProviderException(280, "Unsupported EC point format.");
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            // An unknown curve OID gives GeneralSecurityException, reported as code 280 with the
            // JDK's message.
            params.init(new ECGenParameterSpec(curveOid));
            // Sign 1 keeps the coordinates non-negative whatever their top bit.
            ECPoint w = new ECPoint(new BigInteger(1, point, 1, n), new BigInteger(1, point, 1 + n, n));
            publicKey = getKeyFactory("EC", null).generatePublic(
                new ECPublicKeySpec(w, params.getParameterSpec(ECParameterSpec.class)));
        } catch (GeneralSecurityException e) {
            throw new ProviderException(280, "Error decoding key: " + e.getMessage());
        }
    }

    void setDigest(String digest) {
        this.digest = digest;
    }

    /** The OBJECT IDENTIFIER at the reader's position. */
    static ObjectIdentifier decodeOid(DerReader reader) throws ProviderException {
        return ObjectIdentifier.forName(reader.readOid());
    }

    @Override
    public int keySize() {
        // The field size in bits, e.g. 256 for a 256-bit curve, not the encoded length.
        return ((ECPublicKey) publicKey).getParams().getCurve().getField().getFieldSize();
    }
}
