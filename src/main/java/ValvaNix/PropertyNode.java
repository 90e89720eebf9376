/*
 * A named node whose value is either a string leaf or a Vector of child nodes; a value of any
 * other type counts as neither.
 */
package ValvaNix;

import java.util.Vector;

class PropertyNode {  
    private String name;
    private Object value;
    
    public PropertyNode(String name, Object value) {
        this.name = name;
        this.value = value;
    }
    
    public String getName() {
        return name;
    }
    
    public boolean isStringValue() {
        return value instanceof String;
    }
    
    public int getChildCount() {
        if (!(value instanceof Vector)) return 0;
        return ((Vector)value).size();
    }
    
    public PropertyNode getChild(int index) { 
        // Unlike getChildCount, this cast is unchecked, so callers must first confirm that index
        // is below the child count.
        return (PropertyNode)((Vector)value).get(index);
    }
    
    public String getStringValue() {
        if (!(value instanceof String)) return null;
        return (String)value;
    }        
}
