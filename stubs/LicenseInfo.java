/*
 * Stand-in for the product's licence information (the node id of the machine a licence is bound
 * to), which is not part of this project: there is no licence, so there is no node id.
 */
package ValvaNix;

class LicenseInfo {
  static String LIC_GETNODEID() {
    return null;
  }
}
