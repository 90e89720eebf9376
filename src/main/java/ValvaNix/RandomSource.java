package ValvaNix;

import java.security.SecureRandom;

/** The random numbers of the crypto code (RSA padding): the JDK's SecureRandom. */
class RandomSource extends SecureRandom {
}
