package ValvaNix;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Reads X.509 certificates with the JDK's CertificateFactory: the fields and thumbprints of one
 * certificate (loadCertificate), or every certificate of an input, DER or PEM, handed to the listener
 * (parse). An input holding a PEM "RSA PUBLIC KEY" (PKCS#1) gives the listener that key instead, in the
 * encoding of a certificate's key (read into RsaKeyData).
 */
class CertificateReader {
  private static final String RSA_KEY_BEGIN = "-----BEGIN RSA PUBLIC KEY-----";

  private CertificateListener listener;
  private byte[] input;
  private X509Certificate cert;

  CertificateReader() {
  }

  CertificateReader(CertificateListener listener) {
    this.listener = listener;
  }

  void setListener(CertificateListener listener) {
    this.listener = listener;
  }

  /** The kind of input the callers expect (9: certificates or an RSA public key); parse reads every input alike. */
  void setMode(int mode) {
  }

  void setInputBytes(byte[] input) {
    this.input = input;
  }

  void setInputString(String input) {
    // ISO-8859-1 maps each character below 256 to one byte, and parse decodes with the same
    // charset, so such text round-trips.
    this.input = input.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Forgets the input and the loaded certificate. */
  void reset() {
    input = null;
    cert = null;
  }

  /** Hands each certificate (or the RSA public key) of the input to the listener. */
  void parse() throws MetadataException {
    // The input must be set first. With ISO-8859-1 every byte becomes one character, so binary DER
    // survives the conversion.
    String text = new String(input, StandardCharsets.ISO_8859_1);
    try {
      // When the RSA key header is present, only the key is reported; certificates in the same
      // input are not read.
      int begin = text.indexOf(RSA_KEY_BEGIN);
      if (begin >= 0) {
        // Without an END line after the header, indexOf gives -1 and substring throws, which the
        // catch turns into a MetadataException.
        String body = text.substring(begin + RSA_KEY_BEGIN.length(), text.indexOf("-----END", begin));
        // The MIME decoder skips the line breaks between the base64 lines.
        DerReader key = new DerReader(Base64.getMimeDecoder().decode(body));
        key.parse();
        RsaKeyData rsa = new RsaKeyData();
        // The first two values read are the modulus and then the public exponent, the order of
        // PKCS#1's RSAPublicKey.
        rsa.modulus = new BigInteger(key.getContent());
        key.nextElement();
        rsa.publicExponent = new BigInteger(key.getContent());
        rsa.loadKeys(null);
        listener.onCertificate(rsa.publicKey.getEncoded(), "RSA PUBLIC KEY", null, null, true);
        return;
      }
      for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(input))) {
        listener.onCertificate(c.getEncoded(), c.getType(), ((X509Certificate) c).getSubjectX500Principal().getName(), null, true);
      }
    } catch (GeneralSecurityException | RuntimeException e) {
      throw new MetadataException("", "Could not read the certificate: " + StringUtil.getMessage(e), e);
    }
  }

  /** Loads the (first) certificate of the bytes, DER or PEM. */
  void loadCertificate(byte[] certificate) throws MetadataException {
    try {
      cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
    } catch (GeneralSecurityException e) {
      throw new MetadataException("", "Could not read the certificate: " + StringUtil.getMessage(e), e);
    }
  }

  /**
   * These getters read the certificate loadCertificate set; before it, or after reset, there is
   * none.
   */
  String getSubject() {
    return cert.getSubjectX500Principal().getName();
  }

  String getIssuer() {
    return cert.getIssuerX500Principal().getName();
  }

  String getEffectiveDate() {
    return new DateValue(cert.getNotBefore()).toString();
  }

  String getExpirationDate() {
    return new DateValue(cert.getNotAfter()).toString();
  }

  /** The serial number in hexadecimal. */
  String getSerialNumber() {
    // Lower-case with no leading zeros: serial 255 gives "ff".
    return cert.getSerialNumber().toString(16);
  }

  /** The certificate's public key (SubjectPublicKeyInfo). */
  byte[] getPublicKey() {
    return cert.getPublicKey().getEncoded();
  }

  String getThumbprintMD5() throws MetadataException {
    return thumbprint("MD5");
  }

  String getThumbprintSHA1() throws MetadataException {
    return thumbprint("SHA-1");
  }

  /** The digest of the certificate's DER bytes in upper-case hexadecimal. */
  private String thumbprint(String algorithm) throws MetadataException {
    try {
      // Two hex digits per byte with no separators: 32 characters for MD5, 40 for SHA-1.
      return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(cert.getEncoded()));
    } catch (GeneralSecurityException e) {
      throw new MetadataException("", "Could not read the certificate: " + StringUtil.getMessage(e), e);
    }
  }
}
