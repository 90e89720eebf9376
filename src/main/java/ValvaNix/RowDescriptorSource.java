/*
 * Supplies a row descriptor and applies its settings to a row context.
 */
package ValvaNix;

public abstract interface RowDescriptorSource
{
  public abstract RowDescriptor getDescriptor();
  
  public abstract void apply(RowContext context)
    throws MetadataException;
}
