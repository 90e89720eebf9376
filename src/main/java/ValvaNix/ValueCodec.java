package ValvaNix;

class ValueCodec extends BaseCodec
{
    /* --------------------------------------------------------------------------
       Constructors
       -------------------------------------------------------------------------- */

    public ValueCodec()
    {
    }

}
