/*
 * Encodes and decodes an ASN.1 element made of a content-type object identifier followed by a
 * context-specific value. The inner type of that value depends on the identifier. Encoding writes
 * both children into a separate writer, wraps them under this element's tag and copies the bytes
 * out.
 */
package ValvaNix;

class AuthenticodeAttributes extends Asn1Element 
{
	ObjectIdentifier contentType = new ObjectIdentifier();
	ContextSpecificValue content = 
  	new ContextSpecificValue(160);
	
	public AuthenticodeAttributes()
	{
		tag = 48;
	}
	
	@Override
	public void encode(Asn1Writer enc) throws ProviderException
	{
		Asn1Writer inner = new Asn1Writer();
		contentType.encode(inner);
		content.encode(inner);
		// Wrapping happens only after both children are in the inner writer, so the wrapper covers
		// both of them.
		inner.wrap(tag);
		enc.write(inner.toByteArray());
	}
	
	@Override
	protected int decodeContent(byte[] inBuff, int inOffset) throws ProviderException
	{
		int currentOffset = inOffset;
		
		currentOffset = contentType.decode(inBuff, currentOffset);
		if (contentType.decoded)
		{
			// The identifier decides whether the value is read as OpusInfoValue or PublisherInfo;
			// any other identifier throws rather than skipping the value.
			if (contentType.oid.equals("1.3.6.1.4.1.311.20.2.3"))
			{
				currentOffset = 
    				this.content.decodeContent(inBuff, currentOffset, new OpusInfoValue());
			}
			else if (contentType.oid.equals("1.3.6.1.4.1.311.25.1"))
			{
				currentOffset = 
    				this.content.decodeContent(inBuff, currentOffset, new PublisherInfo());
			}
			else
			{
				throw new ProviderException(224, 
  					"Unrecognized Content-Type object identifier " + contentType.oid);
			}
				
			// finishDecode runs only once the value has decoded; otherwise the offset reached so
			// far is returned.
			if (this.content.decoded)
			{
				return finishDecode(inBuff, currentOffset);
			}
		}
		
		return currentOffset;
	}
 	
}
