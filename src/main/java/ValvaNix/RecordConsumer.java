package ValvaNix;

/** The receiver of parsed records; RecordHandler adds its methods. It declares none itself. */
public interface RecordConsumer {
}
