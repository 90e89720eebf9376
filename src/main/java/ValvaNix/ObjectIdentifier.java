package ValvaNix;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/** The OBJECT IDENTIFIER of the ASN.1 runtime (tag 6), held as its dotted text in oid. */
class ObjectIdentifier extends Asn1Element {
    String oid;

    ObjectIdentifier() {
        tag = 6;
    }

    @Override
    public void encode(Asn1Writer out) throws ProviderException {
        try {
            // getDER gives the full encoding (tag, length and content), which is written as it is.
            out.write(new Oid(oid).getDER());
        } catch (GSSException e) {
            throw new ProviderException(446, "Bad object identifier " + oid);
        }
    }

    @Override
    protected void parseContent() throws ProviderException {
        Asn1Writer der = new Asn1Writer();
        // Oid parses only a full DER encoding, so the content is wrapped in its tag and length
        // first.
        der.writeValue(content, tag);
        try {
            oid = new Oid(der.toByteArray()).toString();
        } catch (GSSException e) {
            // An unreadable identifier is reported the same way as any other bad DER input.
            throw DerReader.error();
        }
    }

    /** The dotted name of an identifier. */
    static String getName(ObjectIdentifier id) {
        return id.oid;
    }

    /** The identifier of a dotted name. */
    static ObjectIdentifier forName(String oid) {
        ObjectIdentifier id = new ObjectIdentifier();
        id.oid = oid;
        return id;
    }
}
