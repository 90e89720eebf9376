/*
 * An Asn1Element subtype that sets no tag and adds no encoding or decoding logic.
 */
package ValvaNix;

class ValueCodec extends Asn1Element
{
    /* --------------------------------------------------------------------------
       Constructors
       -------------------------------------------------------------------------- */

    public ValueCodec()
    {
    }

}
