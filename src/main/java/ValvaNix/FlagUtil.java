package ValvaNix;

/** Reads the TRUE/FALSE flags of inputs. */
class FlagUtil {
  /** Whether a flag is set: "true", "yes", "on" or "1" in any case. */
  static boolean isTrue(String flag) {
    // An empty flag counts as not set.
    return StringUtil.toBoolean(flag, false);
  }
}
