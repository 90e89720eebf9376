/*
 * Stand-in for the product's usage telemetry, which is not part of this project: it sends nothing.
 */
package ValvaNix;

class Telemetry {
}
