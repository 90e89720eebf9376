package ValvaNix;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * The RSA key data contains the components of an RSA key.  The BigIntegers
 * stored by this class are the different elements of an RSA key.
 */
class RsaKeyData extends AsymmetricKey
{
    ///////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    //

    /** The modulus, used in every RSA calculation. */
    public BigInteger modulus = null;

    /**
     * The public exponent, used to calculate a public key from a private one.
     * This will be null if the key given did not include a public key.
     */
    public BigInteger publicExponent = null;

    /**
     * The private exponent, used in the private key calculation.
     * This will be null if the key given did not include a private key.
     */
    public BigInteger privateExponent = null;

    /**
     * The first prime, used in private RSA calculations.
     * This will be null if the key given did not include the prime.
     */
    public BigInteger prime1 = null;

    /**
     * The second prime, used in private RSA calculations.
     * This will be null if the key given did not include the prime.
     */
    public BigInteger prime2 = null;

    /**
     * The first exponent, used in private RSA calculations by the
     * Chinese Remainder Theorem.
     * This will be null if the key given did not include the exponent.
     */
    public BigInteger exponent1 = null;

    /**
     * The second exponent, used in private RSA calculations by the
     * Chinese Remainder Theorem.
     * This will be null if the key given did not include the exponent.
     */
    public BigInteger exponent2 = null;

    /**
     * The first coefficient, used in private RSA calculations by the
     * Chinese Remainder Theorem.
     * This will be null if the key given did not include the coefficient.
     */
    public BigInteger coefficient = null;

    ///////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    //

    /**
     * Empty constructor
     */
    public RsaKeyData()
    {
        // 1 is the type marker this class uses for RSA in AsymmetricKey.
        keyType = 1;
    }

    /**
     * Converts the necessary RSA Keys from their BigInteger format
     * into java.security.Key format.  This method must be called any
     * time the member keys are manipulated.  This method also
     * does no verification of the numbers given (i.e. it will confirm
     * the non-null status of required numbers, but not guarantee that
     * the numbers can really decrypt or encrypt anything).
     *
     * @param provider The security provider to use for decoding or null
     *                 for preferred system security provider
     *
     * @throws ProviderException occurs if the BigInteger numbers
     *                           are not as required for a valid RSA key.
     */
    public void loadKeys(final String provider) throws ProviderException
    {
        if (modulus == null)
        {
            throw new ProviderException(280,
               "RSA key data contained no modulus.");
        }
        // A modulus plus at least one exponent is the minimum for building any key. Having both is
        // optional.
        if ((publicExponent == null) && (privateExponent == null))
        {
            throw new ProviderException(280,
               "RSA key data contained no public or private values.");
        }
        try
        {
            // Load the required key factory
            final KeyFactory  factory = getKeyFactory("RSA", provider);

            // If enough data exists, attempt to reconstruct public key
            if (publicExponent != null)
            {
                publicKey = factory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
            }

            // If enough data exists, attempt to reconstruct private key
            if (privateExponent != null)
            {

                // If missing private components, add from public key
                if ((publicExponent != null)
                 && (prime1 != null) && (prime2 != null))
                {
                    // Generate all components necessary for CRT private key
                    if (exponent1 == null)
                    {
                        // Compute e1 = d mod(p-1)
                        exponent1 = privateExponent.mod(
                           prime1.subtract(BigInteger.ONE));
                    }
                    // Same example: dQ = 2753 mod 52 = 49.
                    if (exponent2 == null)
                    {
                        // Compute e2 = d mod(q-1)
                        exponent2 = privateExponent.mod(
                           prime2.subtract(BigInteger.ONE));
                    }
                    // qInv = q^-1 mod p, as in RSAPrivateCrtKeySpec. With q=53 and p=61, the value
                    // is 38, because 53*38 = 2014 = 33*61 + 1. modInverse throws if p and q share
                    // a factor, and that ends up as a ProviderException below.
                    if (coefficient == null)
                    {
                        // Compute c = (q^-1) mod p
                        coefficient = prime2.modInverse(prime1);
                    }

                    // Save a CRT private key
                    privateKey = factory.generatePrivate(
                      new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                                               prime1, prime2, exponent1, exponent2,
                                               coefficient));
                }
                else
                {
                    // Save a non-CRT private key
                    privateKey = factory.generatePrivate(
                         new RSAPrivateKeySpec(modulus, privateExponent));
                }
            }
        } catch (Exception e) {
            // Any failure, whether in the factory, the spec or modInverse, is reported as a single
            // error and the cause is discarded. Derived CRT fields computed above stay set even
            // when this throws.
            throw new ProviderException(280, "Could not validate RSA key data.");
        }
    }

    @Override
    public int keySize()
    {
        // A missing modulus reports size 0 and does not throw.
        return (modulus != null ? modulus.bitLength() : 0);
    }
}
