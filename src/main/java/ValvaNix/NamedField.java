package ValvaNix;

/**
 * Class to keep track of a field name and definition.
 */
class NamedField
{
  /** Name of the field. */
  private String name;
  /** Definition of the field. */
  private FieldDefinition definition;
  /** Data associated with the field. */
  private Object data;

  /**
   * Constructor.
   *
   * @param inName Name of the field.
   * @param inDefinition Definition of the field.
   */
  public NamedField(final String inName, final FieldDefinition inDefinition)
  {
    name = inName;
    definition = inDefinition;
  }

  /**
   * Getter for field name.
   *
   * @return The field name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Getter for field definition.
   *
   * @return The field definition.
   */
  public FieldDefinition getDefinition()
  {
    return definition;
  }

  /**
   * Getter for field data.
   *
   * @return The field data.
   */
  public Object getData()
  {
    return data;
  }

  /**
   * Setter for field data.
   *
   * @param inData The field data.
   */
  public void setData(final Object inData)
  {
    data = inData;
  }

  /**
   * Check if field matches given name.
   *
   * @param inName The name to match.
   *
   * @return True if matched false otherwise.
   */
  public boolean matchesName(final String inName)
  {
    // Matching is delegated to StringUtil.equalsIgnoreCase, so the rules for case and null follow that
    // method.
    return StringUtil.equalsIgnoreCase(name, inName);
  }
}
