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
    public EcPublicKey(byte[] keyData, String digestName) throws ProviderException {
    	
    	DerReader stream = new DerReader(keyData);
    	
    	// Input that is not DER fails here.
		try {
			stream.parse();
		} catch(Exception e) {
			throw new ProviderException(280,
					"Error decoding key.");
		}
		
		DerReader subjectPublicKeyInfo = stream.nextElement();

		
    	String alg = subjectPublicKeyInfo.readOid();

		
		// 1.2.840.10045.2.1 is the id-ecPublicKey algorithm OID. Any other algorithm is rejected.
		if(!"1.2.840.10045.2.1".equals(alg)) {
			throw new ProviderException(280,
					"Unknown EC public key format.");
		}

		// Now get the curve data out
		// Bit 0x10 is the DER constructed flag. When it is set, the curve OID is decoded from the
		// nested content; otherwise it is read directly.
		if ((subjectPublicKeyInfo.getTag() & 0x10) == 16) { //COMPOSITE
			alg = ObjectIdentifier.getName(EcKey.decodeOid(DerReader.decode(subjectPublicKeyInfo.getContent())));
		} else {
			alg = subjectPublicKeyInfo.readOid();
		}
		
		byte[] data = stream.readBitString();
		setKeyData(data, alg);
		// The curve is looked up by the same name used for setKeyData.
		curve = ObjectIdentifier.forName(alg);
		setDigest(digestName);
    }
}
