package ValvaNix;

/**
 * DER INTEGER attribute with universal tag 2.
 */
class IntegerAttribute extends Asn1Attribute 
{
	public IntegerAttribute()
	{
		tag = 2;
	}
	
	@Override
	public void encode(DerEncoder enc) throws ProviderException
	{
		// The data is written as a single value under the integer tag.
		enc.writeValue(data, tag);
	}
}
