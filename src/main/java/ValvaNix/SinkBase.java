package ValvaNix;

/** The base of the output sinks; Sink adds its methods. It declares none itself. */
public interface SinkBase {
}
