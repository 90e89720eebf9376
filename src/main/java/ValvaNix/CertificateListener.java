package ValvaNix;

/** Receives what a CertificateReader finds in its input. */
interface CertificateListener {
  /**
   * CertificateReader calls only onCertificate.
   */
  void onCertificateInfo(byte[] cert, String certType, String label, String detail, int index, int total);

  void onStatus(int category, String message);

  void onText(String identifier);

  /** One certificate (or key) of the input, in its DER encoding. */
  void onCertificate(byte[] cert, String certType, String label, String detail, boolean accepted);

  void onError(String identifier, int level, String message, int code);
}
