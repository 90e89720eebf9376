package ValvaNix;

// issue 9 replaces this file.
/** The layer of a connection's pipeline that keeps results in the cache. */
public abstract class CachingLayer implements ConnectionLayer {
}
