package ValvaNix;

/**
 * EC public keys.
 */
class EcPublicKey extends EcKey {

    /**
     * Initialize. Sets algorithm, key, and digest.
     * 
     * @param keyData The byte[] holding the public key.
     * @param digestName The name of the digest.
     */
    public EcPublicKey(byte[] keyData, String digestName) {
    	
    	DerReader stream = new DerReader(keyData);
    	
    	// This is here to cause an error if the password is incorrect.
		try {
			// Parsing is the first thing that fails on badly decrypted bytes, so every parse error
			// is reported as a password error.
			stream.parse();
		} catch(Exception e) {
			throw new KeyDecodingException(280,
					"Error decoding key: password was incorrect.");
		}
		
		DerReader subjectPublicKeyInfo = stream.nextElement();

		
    	String alg = subjectPublicKeyInfo.readOid();

		
		// 1.2.840.10045.2.1 is the id-ecPublicKey algorithm OID. Any other algorithm is rejected.
		if(!"1.2.840.10045.2.1".equals(alg)) {
			throw new KeyDecodingException(280,
					"Unknown EC public key format.");
		}

		// Now get the curve data out
		Object p = null;
		// Bit 0x10 is the DER constructed flag. When it is set, the curve OID is decoded from the
		// nested content; otherwise it is read directly.
		if ((subjectPublicKeyInfo.getTag() & 0x10) == 16) { //COMPOSITE
			alg = OID.getName(EcKey.decodeOid(DerDecoder.decode(subjectPublicKeyInfo.getContent())));
		} else {
			alg = subjectPublicKeyInfo.readOid();
		}
		
		byte[] data = stream.readBitString();
		setKeyData(data, alg);
		// The curve is looked up by the same name used for setKeyData.
		curve = OID.forName(alg);
		setDigest(digestName);
    }
}
