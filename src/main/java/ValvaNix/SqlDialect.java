package ValvaNix;

// issue 9 replaces this file.
/** The SQL of a database the cache writes to. */
public abstract class SqlDialect {
}
