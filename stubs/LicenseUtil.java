/*
 * Stand-in for the product's licensing code (licence text, serial number, usage telemetry), which
 * is not part of this project: it reports no licence and no serial number, and its telemetry sends
 * nothing.
 */
package ValvaNix;

class LicenseUtil {
  static String getLicenseDesc() {
    return "No licence";
  }

  static String getSerialNumber(boolean[] trial, boolean[] expired, int[] days) {
    return null;
  }

  static Telemetry getTelemetryInstance() {
    return new Telemetry();
  }
}
