package ValvaNix;

/** One end of an association, read at the reader's current element: its role. */
class RelationEnd {
  private final String role;

  RelationEnd(String scope, MetadataReader reader) {
    // Read once, at the element the reader stands on when this is made.
    role = reader.getAttribute("Role");
  }

  public String getRole() {
    return role;
  }
}
