package ValvaNix;

import java.util.Collection;

/** A map seen as its keys and its values. */
interface KeyValueMap<K, V> {
  Collection<K> keys();

  Collection<V> values();
}
