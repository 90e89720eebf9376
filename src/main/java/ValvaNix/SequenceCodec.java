package ValvaNix;

/*
    Codec :: SEQUENCE

    Tag 48, holding three integer values.
*/

/**
 *  The class used to represent a sequence of three integers.
 */

class SequenceCodec extends Asn1Element
{
    /* -------------------------------------------------------------------------
        Variables
       ------------------------------------------------------------------------- */

    IntegerCodec first = new IntegerCodec();
    IntegerCodec second = new IntegerCodec();
    IntegerCodec third = new IntegerCodec();

    /* --------------------------------------------------------------------------
       Constructors
       -------------------------------------------------------------------------- */

    public SequenceCodec()
    {
        // 48 is the ASN.1 SEQUENCE tag with the constructed bit set.
        tag = 48;
    }

    /* --------------------------------------------------------------------------
        Methods
       -------------------------------------------------------------------------- */

    /**
     *  Encodes the data to the provided output.
     *
     *  @param   output               The output.
     *  @exception   ProviderException
     */

    @Override
    public void encode(Asn1Writer output)
            throws ProviderException
    {
        // The integers go to a separate writer so that wrap can prefix the sequence tag and the
        // total content length.
        Asn1Writer payload = new Asn1Writer();

        // The order must match decodeContent: first, second, third.
        first.encode(payload);
        second.encode(payload);
        third.encode(payload);

        payload.wrap(tag);
        output.write(payload.toByteArray());
    }

    /**
     *  Decodes the three integers in order, stopping at the first
     *  one that is not complete.
     *
     *  @param   input                A byte[] containing the value to be read.
     *  @param   offset               The position to start reading at.
     *
     *  @return                               Last read position after this decoding.
     */

    @Override
    protected int decodeContent(byte[] input, int offset) throws ProviderException
    {
        // Each step returns the position reached. An incomplete element ends decoding there and
        // leaves the later elements untouched; finishDecode runs only after all three are
        // complete.
        offset = first.decode(input, offset);
        if (!first.decoded)
        {
            return(offset);
        }

        offset = second.decode(input, offset);
        if (!second.decoded)
        {
            return(offset);
        }

        offset = third.decode(input, offset);
        if (!third.decoded)
        {
            return(offset);
        }

        return(finishDecode(input, offset));
    }
}
