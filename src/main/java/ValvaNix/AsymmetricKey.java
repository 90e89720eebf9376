package ValvaNix;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/** The base of the key types: the java.security keys they build and the factory they build them with. */
abstract class AsymmetricKey {
    int keyType;
    PublicKey publicKey;
    PrivateKey privateKey;

    /** The key factory of alg from the named provider, or from the preferred one when provider is null. */
    KeyFactory getKeyFactory(String alg, String provider) throws GeneralSecurityException {
        // A named provider that is not installed throws NoSuchProviderException rather than
        // falling back.
        return provider == null ? KeyFactory.getInstance(alg) : KeyFactory.getInstance(alg, provider);
    }

    /** The key size in bits. */
    public abstract int keySize();
}
