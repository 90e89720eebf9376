/*
 * TreeMap ordered by each key's own compareWith, with keys and values exposed through the
 * KeyValueMap accessors.
 */
package ValvaNix;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

class SortedKeyMap <K extends SortKey, V> extends TreeMap<K, V> implements KeyValueMap<K,V>
{
	public static class KeyComparator<K extends SortKey> implements Comparator<K> 
	{
		@Override
		public int compare(K o1, K o2) 
		{
			// A null first key sorts before any non-null key, and two null keys compare equal.
			if(o1 != null)
			{
				return o1.compareWith(o2);
			}	
			else
			{
				return o2 == null ? 0 : -2147483647;
			}
		}
	}
	
	/**
	 * Default constructor
	 */
	public SortedKeyMap()
	{
		super(new KeyComparator<K>());
	}

	@Override
	public Collection<K> keys() 
	{
		return super.keySet();
	}

	@Override
	public Collection<V> values() 
	{
		return super.values();
	}
}
