/*
 * Fixes the TypeCode byte to 120 through the parent constructor.
 */
package ValvaNix;

final class DefaultTypeCode extends TypeCode
{
    protected DefaultTypeCode() {
        super((byte)120);
    }
}
