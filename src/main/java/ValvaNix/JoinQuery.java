package ValvaNix;

/** A query that is itself a join (a nested join); the parser makes none. */
class JoinQuery extends Query {
}
