/*
 * Encodes a list of extensions as one ASN.1 element. Each element is encoded into a temporary
 * buffer, and the buffer is then wrapped under the list's tag.
 */
package ValvaNix;

class ExtensionList extends Asn1List
{
  public ExtensionList()
  {
    tag = 48;
  }
  
  @Override
  public void write(Asn1Writer out)
    throws ProviderException
  {
    Asn1Writer content = new Asn1Writer();
    for (int i = 0; i < elements.size(); i++)
    {
      if ((elements.get(i) instanceof Extension)) {
        ((Extension)elements.get(i)).encode(content);
      } else {
        // Any element that is not an Extension aborts the write with error 222 before anything
        // reaches the output.
        throw new ProviderException(222, "Type validation error in Extensions.");
      }
    }
    content.wrap(tag);
    out.write(content.toByteArray());
  }
  
  @Override
  protected Asn1Element createElement()
  {
    return new Extension();
  }
}
