package ValvaNix;

/** Rewrites a list of a parsed statement; listKind says which list it is given. */
abstract class ListRewriter {
  enum ListKind {
    COLUMNS
  }

  protected ListKind listKind;

  protected abstract <T> NodeList<T> rewrite(NodeList<T> items) throws Exception;

  /** Rewrites a list of the given kind. */
  <T> NodeList<T> rewrite(ListKind kind, NodeList<T> items) throws Exception {
    // Set first so the subclass's rewrite can read it; it stays set after the call.
    listKind = kind;
    return rewrite(items);
  }
}
