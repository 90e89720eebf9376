package ValvaNix;

import java.util.List;

/** The operations of KeyedValueMap. */
interface MapOperations {
  /** Adds the value unless the key is there already. */
  void addIfAbsent(Key key, Value value);

  Value lookup(Key key);

  /** Removes the keys; null removes them all. */
  void removeAll(List<Key> keys);
}
