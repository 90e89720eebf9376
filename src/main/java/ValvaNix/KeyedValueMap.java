/*
 * Adds insert-if-absent, lookup and bulk removal to the sorted key map; an existing key keeps its
 * value.
 */
package ValvaNix;

import java.util.List;

public class KeyedValueMap extends SortedKeyMap<Key,Value> implements MapOperations {

	@Override
	public void addIfAbsent(Key key, Value value) {
		if (!containsKey(key)) {
			super.put(key, value);
		}		
	}
	
	@Override
	public Value lookup(Key key) {
		return super.get(key);
	}
	
	@Override
	public void removeAll(List<Key> keys) {
		// A null list clears every entry.
		if (keys == null) {
			clear();
			return;
		}
		
		for(Key key : keys) {
			remove(key);
		}
	}
}
