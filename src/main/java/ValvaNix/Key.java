package ValvaNix;

/**
 * A key of KeyedValueMap: a name, ordered by its text. A key comes after a null key, as
 * SortedKeyMap puts a null key first.
 */
class Key implements SortKey<Key> {
  private final String name;

  Key(String name) {
    this.name = name;
  }

  @Override
  public int compareWith(Key other) {
    // A null other sorts first. Names compare by String.compareTo, case first: "B" comes before
    // "a".
    return other == null ? 1 : name.compareTo(other.name);
  }
}
