package ValvaNix;

/** A message that a query's result carries besides its rows; nothing reads one. */
class QueryMessage {
}
