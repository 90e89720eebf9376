package ValvaNix;

/** An optional SET element (tag 49), kept as its content bytes; present tells whether it is there. */
class Asn1Set extends Asn1Element {
    private boolean present;

    Asn1Set() {
        // 49 is 0x31, the DER tag of a constructed SET.
        tag = 49;
    }

    boolean isPresent() {
        return present;
    }

    void setPresent(boolean present) {
        this.present = present;
    }

    void setTag(int tag) {
        this.tag = tag;
    }
}
