/*
 * Reads the two ends of a relation from metadata and finds one end by its role.
 */
package ValvaNix;

class RelationEnds extends MetadataElement
{
  private RelationEnd firstEnd, secondEnd;
  
  public RelationEnds(String name, MetadataReader reader)
  {
    super(name, reader, 1);
    
    // The path is saved so each end reads from its own child node, then restored so later reads
    // see it unchanged.
    String basePath = reader.getCurrentPath();
    
    reader.setCurrentPath(basePath + "/End[1]");
    firstEnd = new RelationEnd(getScope(), reader);
    
    reader.setCurrentPath(basePath + "/End[2]");
    secondEnd = new RelationEnd(getScope(), reader);
    
    reader.setCurrentPath(basePath);
  }
  
  public RelationEnd findEnd(String role)
  {
    if (StringUtil.isEqual(role, firstEnd.getRole())) {
      return firstEnd;
    }
    if (StringUtil.isEqual(role, secondEnd.getRole())) {
      return secondEnd;
    }
    // Returns null when neither role matches. If both ends match, the first end is returned.
    return null;
  }
}
