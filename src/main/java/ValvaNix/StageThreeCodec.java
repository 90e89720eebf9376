package ValvaNix;

/** The third element of a ChainedCodec: any one DER element, or one of the tag a CodecConfig names. */
class StageThreeCodec extends Asn1Element {
    StageThreeCodec() {
    }

    /**
     * Restricts the element to the tag the config names.
     */
    StageThreeCodec(CodecConfig config) {
        super(config.tag);
    }
}
