package ValvaNix;

/** A key that orders itself against another (SortedKeyMap). */
interface SortKey<K> {
  /** Negative, 0 or positive as this key comes before, with or after the other. */
  int compareWith(K other);
}
