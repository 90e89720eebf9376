/*
 * Holds an int fixed at construction, and parses decimal text through Integer.parseInt.
 */
package ValvaNix;

public class IntValue {
    int value;

    public IntValue (int v) {
        value = v;
    }

    public int getValue () {
        return value;
    }
    
    public static int parseValue(String s) throws NumberFormatException {
        return Integer.parseInt(s);
    }
};
