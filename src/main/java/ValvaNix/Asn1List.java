/*
 * Decodes a constructed element's content as child elements, each made by createElement and
 * decoded in turn; encoding is left to the subclass's write.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** A SEQUENCE OF (or SET OF) element: its elements are made by createElement when decoding. */
abstract class Asn1List extends Asn1Element {
    List<Asn1Element> elements = new ArrayList<>();

    protected abstract Asn1Element createElement();

    public abstract void write(Asn1Writer out) throws ProviderException;

    @Override
    public void encode(Asn1Writer out) throws ProviderException {
        write(out);
    }

    @Override
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        elements.clear();
        int end = offset + length;
        while (offset < end) {
            Asn1Element element = createElement();
            offset = element.decode(data, offset);
            // A child the data cuts short ends decoding: the list stays undecoded and its elements
            // hold only the children before it.
            if (!element.decoded)
                return offset;
            elements.add(element);
        }
        return finishDecode(data, offset);
    }
}
