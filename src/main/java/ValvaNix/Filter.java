package ValvaNix;

/** A filter on rows, as RowFilter builds it. */
public interface Filter {
}
