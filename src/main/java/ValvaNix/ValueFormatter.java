/*
 * Base for formatters of single-valued attributes. format checks that exactly one value is given
 * and passes it, with the options, to the subclass's formatValue.
 */
package ValvaNix;

/**
 * All value formatters must extend this class and implement <code>formatValue</code> method.
 */
public abstract class ValueFormatter
{
  public abstract String formatValue(String value, String[] options) throws MetadataException;

  public String format(String[] values, String[] options) throws MetadataException
  {
    try
    {
      if (values.length > 1)
      {
        throw new MetadataException(StringUtil.getClassName(this), "This formatter accepts only single valued attributes.");
      }
      if (values.length < 1)
      {
        throw new MetadataException(StringUtil.getClassName(this), "Attribute value is required.");
      }
      return formatValue(values[0], options);
    }
    catch (Exception e)
    {
      // Every failure, including the two length checks above, is rewrapped under this class's name
      // with the original message.
      throw new MetadataException(StringUtil.getClassName(this), StringUtil.getMessage(e));
    }
  }
}
