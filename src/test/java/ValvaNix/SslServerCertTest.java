/*
 * Checks how the SSLServerCert connection property decides trust in the local API server's
 * self-signed certificate over https. A PKCS12 key store with a new RSA key for localhost is made
 * once with the JDK's keytool, and each test starts the server on a free port with that store in
 * place of StandIn's http setup. Thumbprints, "*", a public key, and the full certificate as PEM
 * text or as a file are accepted; another value, or no value at all, fails the connection, and the
 * logs record each outcome. The last test drives SslCommand directly and reads its result row.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: SSLServerCert decides whether the https stand-in's self-signed certificate is trusted. */
class SslServerCertTest extends StandIn {
  @TempDir
  static Path dir;
  static X509Certificate cert;

  @BeforeAll
  static void makeKeyStore() throws Exception {
    String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    // The SAN dns:localhost matches the host in the URL, and the certificate stays valid for two
    // days.
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", dir.resolve("standin.p12").toString(),
        "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2").inheritIO().start();
    // A non-zero exit code means keytool made no store, and then every test in the class fails.
    assertEquals(0, p.waitFor());
    // The certificate is loaded back from the store so the tests can hash and encode it.
    cert = (X509Certificate) KeyStore.getInstance(dir.resolve("standin.p12").toFile(), "changeit".toCharArray()).getCertificate("standin");
  }

  @BeforeEach
  @Override
  void startStandIn() throws Exception {
    // Port 0 lets the server choose a port, and getPort reads it back for the URL.
    server = new HubSpotApiServer(0, new JSONObject(Files.readString(Paths.get("stubs/data/seed.json"))),
        dir.resolve("standin.p12").toString(), "changeit");
    url = "jdbc:hubspot:ApiKey=demo;URL=https://localhost:" + server.getPort();
  }

  static String thumbprint(String algorithm) throws Exception {
    // Hex digest of the DER-encoded certificate, with bytes joined by colons, in lower case as
    // HexFormat prints by default.
    return HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance(algorithm).digest(cert.getEncoded()));
  }

  @Test
  void acceptsTheCertificateSSLServerCertNames() throws Exception {
    // The bit string inside the key's DER structure is the RSA key itself, and it becomes the body
    // of an RSA PUBLIC KEY PEM block.
    DerReader key = new DerReader(cert.getPublicKey().getEncoded());
    key.parse();
    key.nextElement();
    String pem = "-----BEGIN RSA PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.readBitString())
        + "\n-----END RSA PUBLIC KEY-----";
    String sha1 = thumbprint("SHA-1");
    Path log = dir.resolve("accept.log");
    // Each value must be accepted: a ;-separated list that holds the SHA-1 thumbprint, that SHA-1
    // without colons in upper case, the MD5 thumbprint, "*" alone, and the public key PEM.
    for (String value : List.of("00:11; " + sha1, sha1.replace(":", "").toUpperCase(), thumbprint("MD5"), "*", pem)) {
      // The value is quoted so its ; and its line breaks stay inside one property.
      String props = ";SSLServerCert='" + value + "';Logfile=" + log + ";Verbosity=4";
      assertEquals(List.of("1", "2", "3"), query(props, "SELECT * FROM Contacts"), value);
    }
    // Every run appends to the same log at verbosity 4, which records the successful verification.
    assertTrue(Files.readString(log).contains("Certificate verification succeeded!"));
  }

  @Test
  void acceptsTheFullPemCertificateAndTheFileHoldingIt() throws Exception {
    String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    Path file = Files.writeString(dir.resolve("standin.pem"), pem);
    // The PEM text itself and the path of a file holding it are both accepted.
    for (String value : List.of(pem, file.toString())) {
      assertEquals(List.of("1", "2", "3"), query(";SSLServerCert='" + value + "'", "SELECT * FROM Contacts"), value);
    }
  }

  @Test
  void refusesEveryOtherCertificate() throws Exception {
    Path log = dir.resolve("reject.log");
    SQLException e = assertThrows(SQLException.class,
        () -> query(";SSLServerCert=" + "AB".repeat(20) + ";Logfile=" + log + ";Verbosity=5", "SELECT * FROM Contacts"));
    assertTrue(e.getMessage().contains("does not match SSLServerCert"), e.getMessage());
    // The log shows the certificate as StringUtil.bytesToString prints it, under the label Server
    // Cert0.
    assertTrue(Files.readString(log).contains("Server Cert0: [" + StringUtil.bytesToString(cert.getEncoded()) + "]"));
    // Without SSLServerCert the JDK's own verdict refuses the self-signed certificate.
    e = assertThrows(SQLException.class, () -> query(";Logfile=" + log + ";Verbosity=4", "SELECT * FROM Contacts"));
    assertTrue(e.getMessage().contains("PKIX path building failed"), e.getMessage());
    assertTrue(Files.readString(log).contains("Certificate verification failed!"));
  }

  @Test
  void writesTheStatusAndErrorsOnceWhateverTheParametersSet() throws Exception {
    // Settings are put straight into an ExecutionContext, so no connection or server is involved.
    ExecutionContext context = new ExecutionContext(null);
    context.getInputSettings().setValue("sslcert", "AB".repeat(20));
    context.getInputSettings().setValue("showsslstatus", "TRUE");
    SslCommand command = new SslCommand();
    command.execute(context);
    // The callback receives the certificate bytes and the protocol, and the subject CN=localhost
    // ends up in ssl:subject.
    command.onServerCertificate(cert.getEncoded(), null, null, "TLSv1.3", new boolean[] { true });
    command.addSslStatus("handshake done");
    command.addError(1, "certificate rejected");
    command.setParameter("a", "1");
    command.setParameter("b", "2");
    // finish writes the subject, the status, the error and each parameter into a row, and the test
    // reads the first one.
    command.finish();
    MetadataRow row = context.getRows().get(0);
    assertEquals("CN=localhost|handshake done|certificate rejected|1|2", row.getValue("ssl:subject") + "|"
        + row.getValue("ssl:status") + "|" + row.getValue("error") + "|" + row.getValue("a") + "|" + row.getValue("b"));
  }
}
