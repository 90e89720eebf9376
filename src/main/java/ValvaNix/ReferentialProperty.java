package ValvaNix;

/** A referential constraint of an association: a property and the property it refers to. */
class ReferentialProperty {
  private final String property;
  private final String referencedProperty;

  /**
   * Both names are kept as given; neither is checked for null or emptiness.
   */
  ReferentialProperty(String property, String referencedProperty) {
    this.property = property;
    this.referencedProperty = referencedProperty;
  }

  public String getProperty() {
    return property;
  }

  public String getReferencedProperty() {
    return referencedProperty;
  }
}
