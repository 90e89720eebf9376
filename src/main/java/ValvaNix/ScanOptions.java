package ValvaNix;

/** How a cursor scans its rows (ScanMode). */
public interface ScanOptions {
}
