package ValvaNix;

/**
 * An element read from a metadata document (AssociationSchema, RelationEnds). Its scope is the
 * namespace in front of its qualified name ("Model.Order_Items" is in "Model").
 */
class MetadataElement implements Cloneable {
  private String scope = "";

  MetadataElement() {
  }

  MetadataElement(String name, MetadataReader reader, int xmlFormat) {
    // A name with no dot has scope "": "Model.X" gives "Model", "A.B.C" gives "A.B". reader and
    // xmlFormat are not read.
    scope = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
  }

  public String getScope() {
    return scope;
  }

  /** A qualified name without its namespace: "Model.Order_Items" is "Order_Items". */
  protected String resolveName(String qualifiedName) {
    // With no dot the whole name is kept.
    return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
  }
}
