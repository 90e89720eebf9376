package ValvaNix;

import java.util.concurrent.locks.Lock;

/** The locks the statement calls hold, each known by its owner: the owner is the Lock it took. */
final class Resources {
  /** Gives back the lock an owner holds; null, or an owner that is no Lock, holds none. */
  static void release(Object owner) {
    // Unlocking a lock the current thread does not hold may throw, depending on the Lock.
    if (owner instanceof Lock) ((Lock) owner).unlock();
  }
}
