package ValvaNix;

/** The value of an object-GUID OtherName (1.3.6.1.4.1.311.25.1): an OCTET STRING (tag 4). */
class PublisherInfo extends Asn1Element {
    PublisherInfo() {
        // Tag 4 is the universal ASN.1 tag of an OCTET STRING.
        tag = 4;
    }
}
