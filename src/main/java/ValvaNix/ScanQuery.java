package ValvaNix;

/** A query that reads one stored table as it is; the parser makes none. */
class ScanQuery extends Query {
}
