package ValvaNix;

/** The value of a user-principal-name OtherName (1.3.6.1.4.1.311.20.2.3): a UTF8String (tag 12). */
class OpusInfoValue extends Asn1Element {
    OpusInfoValue() {
        // The tag is set in the constructor, so every instance starts with it.
        tag = 12;
    }
}
