package ValvaNix;

/**
 * A SafeContents object ASN.1 type.
 *<br>Encoded as a SEQUENCE OF EncryptedContentDecoder elements.
 */
class SafeContentsType extends Asn1SequenceOf {

  public SafeContentsType() {
    // 48 is 0x30, the DER tag for a constructed SEQUENCE.
    tagNumber = 48;
  }
  
  
  @Override
  public void encode(DerOutput der) throws SecurityOperationException {
    DerOutput derTemp = new DerOutput();

    for(int i=0; i<elements.size(); i++) {
      // Every element must be an EncryptedContentDecoder; any other type stops encoding with error
      // 222.
      if (!(elements.get(i) instanceof EncryptedContentDecoder))
        throw new SecurityOperationException(222, "Type validation error in SafeContents.");
      ((EncryptedContentDecoder) elements.get(i)).encode(derTemp);
    }
    
    // Elements are encoded into a scratch buffer first so the sequence's length is known when it
    // is wrapped.
    derTemp.wrap(tagNumber);
     
    // Add to main der.
    der.write(derTemp.toByteArray());
  }
  
 
  @Override
  protected Asn1Element newElement() {
    return new EncryptedContentDecoder();
  }
  
}
