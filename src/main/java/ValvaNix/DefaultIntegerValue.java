/*
 * Integer attribute that adds no behaviour beyond its parent's.
 */
package ValvaNix;

class DefaultIntegerValue extends IntegerAttribute 
{
	public DefaultIntegerValue()
	{
	}
}
