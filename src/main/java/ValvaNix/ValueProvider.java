package ValvaNix;

/**
 * Interface for supplying a value for an application context.
 */
interface ValueProvider {
    /**
     * Return true if the supplier is capable of returning a value.
     * 
     * @return true if the supplier can return a value, false otherwise.
     */
    public boolean hasValue();

    /**
     * Return the value being supplied.
     * 
     * @return the value being supplied.
     */
    public Object getValue();
}
