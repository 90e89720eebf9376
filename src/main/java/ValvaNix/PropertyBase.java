package ValvaNix;

/**
 * The base of properties; a property can be cloned.
 */
public class PropertyBase implements Cloneable {
}
