/*
 * Sends one HttpRequest over a TLS context whose only trust manager is Check, which wraps the JDK
 * default. send copies three connection properties into an ExecutionContext and calls execute with
 * it. doExecute may throw only MetadataException, so it stores an IOException or
 * InterruptedException in failure, and send rethrows it with its own type once execute returns.
 * During the handshake, Check first takes the JDK's verdict, then lets onServerCertificate see the
 * chain and change the accepted flag, and decides from that flag.
 */
package ValvaNix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * An https request of the REST engine as an SSL-enabled command: the TLS handshake hands the server's
 * certificates, with the JDK's own verdict on them, to onServerCertificate, and a certificate the check
 * rejects refuses the connection. The connection's SSLServerCert, Logfile and Verbosity properties are
 * the command's sslcert, logfile and verbosity inputs.
 */
class SslRequest extends SslCommand {
  private final HttpRequest request;
  private HttpResponse<String> response;
  private Exception failure;

  private SslRequest(HttpRequest request) {
    this.request = request;
  }

  /** Sends the request on a client whose trust in the server the check decides. */
  static HttpResponse<String> send(HttpRequest request, HubSpotConnection connection) throws IOException, InterruptedException, MetadataException {
    ExecutionContext context = new ExecutionContext(connection);
    // Set before execute because Check reads the sslcert input during the handshake.
    context.getInputSettings().setValue("sslcert", connection.getProperty("SSLServerCert"));
    context.getInputSettings().setValue("logfile", connection.getProperty("Logfile"));
    context.getInputSettings().setValue("verbosity", connection.getProperty("Verbosity"));
    SslRequest ssl = new SslRequest(request);
    ssl.execute(context);
    // Rethrowing with the original type keeps callers' IOException and InterruptedException
    // handling working.
    if (ssl.failure instanceof IOException) throw (IOException) ssl.failure;
    if (ssl.failure instanceof InterruptedException) throw (InterruptedException) ssl.failure;
    return ssl.response;
  }

  @Override
  protected void doExecute(ExecutionContext context) throws MetadataException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore gives the JDK's default trust anchors.
      factory.init((KeyStore) null);
      // With no key managers, no client certificate is offered; a null SecureRandom takes the
      // default.
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(null, new TrustManager[] { new Check((X509ExtendedTrustManager) factory.getTrustManagers()[0]) }, null);
      // A new client is built for each call, bound to this TLS context, so Check runs on this
      // request's handshake.
      response = HttpClient.newBuilder().sslContext(tls).build().send(request, HttpResponse.BodyHandlers.ofString());
    } catch (IOException | InterruptedException e) {
      failure = e;
    } catch (GeneralSecurityException e) {
      throw new MetadataException("", "Could not set up TLS: " + StringUtil.getMessage(e), e);
    }
  }

  /** The trust manager: the JDK's verdict, then the check. */
  private class Check extends X509ExtendedTrustManager {
    private final X509ExtendedTrustManager jdk;

    Check(X509ExtendedTrustManager jdk) {
      this.jdk = jdk;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      // The JDK's error is held, not thrown, so the check can still accept the server.
      CertificateException verdict = null;
      try {
        jdk.checkServerTrusted(chain, authType, engine);
      } catch (CertificateException e) {
        verdict = e;
      }
      // A one-element array so onServerCertificate can overturn the flag; it starts true only when
      // the JDK accepted.
      boolean[] accepted = { verdict == null };
      ByteArrayOutputStream certs = new ByteArrayOutputStream();
      // The whole chain goes to onServerCertificate, as each certificate's DER encoding
      // concatenated in chain order.
      for (X509Certificate c : chain) certs.writeBytes(c.getEncoded());
      CertificateReader reader = new CertificateReader();
      try {
        // The thumbprints are of the first certificate in the chain, the server's own.
        reader.loadCertificate(chain[0].getEncoded());
        onServerCertificate(certs.toByteArray(), reader.getThumbprintMD5(), reader.getThumbprintSHA1(),
            engine == null ? null : engine.getHandshakeSession().getProtocol(), accepted);
      } catch (MetadataException e) {
        // An error from the check fails the handshake as a CertificateException.
        throw new CertificateException(e.getMessage(), e);
      }
      if (accepted[0]) return;
      // Empty or TRUSTED keeps the JDK's verdict, and its error.
      String sslcert = connection.getInput("sslcert");
      // If the JDK rejected the chain and sslcert is empty or TRUSTED, the JDK's own exception is
      // thrown. In every other rejection, as when the JDK accepted but the check cleared the flag,
      // the mismatch message is thrown.
      if (verdict != null && (StringUtil.isEmpty(sslcert) || sslcert.equalsIgnoreCase("trusted"))) throw verdict;
      throw new CertificateException("The server certificate was rejected: it does not match SSLServerCert.");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      // The socket form and the two-argument form run the engine form with no engine, so the
      // protocol passed on is null.
      checkServerTrusted(chain, authType, (SSLEngine) null);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      checkServerTrusted(chain, authType, (SSLEngine) null);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      // Client checks and the accepted issuers are left to the JDK's manager, unchanged.
      jdk.checkClientTrusted(chain, authType, engine);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      jdk.checkClientTrusted(chain, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      jdk.checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return jdk.getAcceptedIssuers();
    }
  }
}
