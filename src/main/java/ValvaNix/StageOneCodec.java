package ValvaNix;

/** The first element of a ChainedCodec: any one DER element, kept as its tag and content. */
class StageOneCodec extends Asn1Element {
}
