package ValvaNix;

/**
 * A SafeContents object ASN.1 type.
 *<br>Encoded as a SEQUENCE OF EncryptedContentDecoder elements.
 */
class SafeContentsType extends Asn1List {

  public SafeContentsType() {
    // 48 is 0x30, the DER tag for a constructed SEQUENCE.
    tag = 48;
  }
  
  
  @Override
  public void write(Asn1Writer der) throws ProviderException {
    Asn1Writer derTemp = new Asn1Writer();

    for(int i=0; i<elements.size(); i++) {
      // Every element must be an EncryptedContentDecoder; any other type stops encoding with error
      // 222.
      if (!(elements.get(i) instanceof EncryptedContentDecoder))
        throw new ProviderException(222, "Type validation error in SafeContents.");
      ((EncryptedContentDecoder) elements.get(i)).encode(derTemp);
    }
    
    // Elements are encoded into a scratch buffer first so the sequence's length is known when it
    // is wrapped.
    derTemp.wrap(tag);
     
    // Add to main der.
    der.write(derTemp.toByteArray());
  }
  
 
  @Override
  protected Asn1Element createElement() {
    return new EncryptedContentDecoder();
  }
  
}
