/*
 * Element with tag 2 that writes its content under that tag.
 */
package ValvaNix;

class IntegerAttribute extends Asn1Element 
{
	public IntegerAttribute()
	{
		tag = 2;
	}
	
	@Override
	public void encode(Asn1Writer enc) throws ProviderException
	{
		enc.writeValue(content, tag);
	}
}
