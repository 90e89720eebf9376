package ValvaNix;

/** The owner of a call that brings its own value converter. */
interface CallContext {
  /**
   * The converter this owner's calls use for their values.
   */
  ValueConverter getConverter();
}
