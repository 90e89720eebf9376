package ValvaNix;

/** The tables and conditions of a REPLICATE statement that a sync status is asked for. */
public class ReplicationFilter {
}
