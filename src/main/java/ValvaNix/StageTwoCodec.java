package ValvaNix;

/** The second element of a ChainedCodec: any one DER element, kept as its tag and content. */
class StageTwoCodec extends Asn1Element {
}
