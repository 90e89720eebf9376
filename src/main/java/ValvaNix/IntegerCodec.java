package ValvaNix;

/**
 *  An integer value represented as the length/bytes.
 */

class IntegerCodec extends Asn1Element
{
    /**
     * The contained value.
     */

    int value;

    /* --------------------------------------------------------------------------
       Constructors
       -------------------------------------------------------------------------- */

    public IntegerCodec()
    {
        // 2 is the ASN.1 universal tag for INTEGER.
        tag = 2;
    }

    /* --------------------------------------------------------------------------
       Methods
       -------------------------------------------------------------------------- */

    /**
     * Encodes the data to the provided output.
     *
     * @param output The output.
     *
     * @exception ProviderException
     */
    @Override
    public void encode(Asn1Writer output)
            throws ProviderException
    {
        output.writeInteger(value, tag);
    }


    /**
     *  Reads the signed value from the content bytes.  One to four
     *  bytes are accepted.
     *
     *  @exception   ProviderException
     */

    @Override
    protected void parseContent() throws ProviderException
    {
        // A zero length is rejected because content[0] is read below; more than four bytes would
        // not fit an int.
        if (length > 4 || length == 0)
        {
            throw new ProviderException(446,
                    "Error decoding.");
        }

        // Starting from -1 when the top bit is set sign-extends the value: bytes FF 7F give -129,
        // while 01 00 gives 256.
        value = ((content[0] & 0x80) != 0) ? -1 : 0;

        for (int i=0; i<length; i++)
            value = (value << 8) | (((int)content[i]) & 0xFF);
    }
}
