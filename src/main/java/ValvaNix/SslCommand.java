package ValvaNix;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

/**
 *  SSL helper class for connection commands.
 */

public class SslCommand
{
    /**
     *  Defines the SHOWLOG input parameter.
     */

    public static final String SHOW_LOG_INPUT =
            "<input name=showlog             desc='Whether to return the list " +
                    "of log messages generated during the " +
                    "operation.' value='FALSE,TRUE' default='FALSE'/>";

    /**
     *  Defines the SSL parameters that are available for use in all
     *  SSL enabled commands.
     */

    public static final String SSL_INPUTS =
            "<input name=sslcert             desc='The SSL certificate to be " +
                    "accepted from the server. Any other certificate will be " +
                    "rejected. This can take the form of a full PEM " +
                    "certificate, the path to a file containing the certificate, " +
                    "the public key, the MD5 thumbprint, or the SHA-1 thumbprint. " +
                    "If not specified any valid certificate will be accepted.' " +
                    "def='TRUSTED'/>" +

                    "<input name=showsslstatus       desc='Whether to return the " +
                    "list of SSL status messages.' values='FALSE,TRUE' " +
                    "default='FALSE'/>";

    /**
     *  Defines the log output parameter.
     */

    public static final String LOG_OUTPUT =
            "<output name=log#                desc='The log for all " +
                    "the communication between the client and the server. Only " +
                    "returned if &apos;showlog&apos; is TRUE.'/>";

    /**
     *  Defines the error output parameter.
     */

    public static final String ERROR_OUTPUT =
            "<output name=error#              desc='List of any nonfatal errors " +
                    "encountered during the operation.'/>";

    /**
     *  Defines the SSL parameters that are available for use in all
     *  SSL enabled commands as read-only outputs.
     */

    public static final String SSL_OUTPUTS =
            "<output name=ssl:issuer          desc='The issuer of the SSL " +
                    "certificate.' />" +

                    "<output name=ssl:subject         desc='The subject of " +
                    "the SSL certificate.' />" +

                    "<output name=ssl:effectivedate    desc='A date before " +
                    "which the certificate is not valid.'/>" +

                    "<output name=ssl:expirationdate   desc='A date after " +
                    "which the certificate is not valid.'/>" +

                    "<output name=ssl:issuer           desc='The issuer of " +
                    "the SSL certificate.' />" +

                    "<output name=ssl:publickey        desc='The public key " +
                    "of the certificate.'/>" +

                    "<output name=ssl:serialnum        desc='The serial " +
                    "number of the certificate encoded as a String.'/>" +

                    "<output name=ssl:status#          desc='Shows the " +
                    "progress of the secure connection. Only returned if " +
                    "&apos;showsslstatus&apos; is TRUE.'/>" +

                    "<output name=ssl:subject          desc='The subject of " +
                    "the SSL certificate.' />";

    /* --------------------------------------------------------------------------
       Variables
       -------------------------------------------------------------------------- */

    protected Vector statusMessages = new Vector();
    /**
     * Null until execute sets it; every method that writes outputs needs it set.
     */
    protected ExecutionContext connection = null;
    /**
     * Set by onServerCertificate; writeSslOutputs writes certificate outputs only when it is
     * non-empty.
     */
    protected byte[] certBytes = null;
    protected Vector errors = new Vector();
    /**
     * Starts true, so collected errors stay unwritten unless verification rejects the certificate.
     */
    protected boolean certAccepted = true;

    /**
     * Filled once from certBytes by writeSslOutputs; subject doubles as the parsed marker.
     */
    private String effectiveDate = null;
    private String expirationDate = null;
    private String issuer = null;
    private String subject = null;
    private String serialNumber = null;

    private boolean enabled = true;

    /* --------------------------------------------------------------------------
        Methods
       -------------------------------------------------------------------------- */

    /**
     *  Turns the automatic writing of the SSL outputs on or off.
     *  The default is on.
     *  @param enabled  Whether or not the SSL outputs are written.
     */

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     *  Whether or not the SSL outputs are written.
     *  @return boolean  Whether or not the SSL outputs are written.
     */

    public boolean getEnabled()
    {
        return enabled;
    }

    /**
     *  Writes the pending outputs and finishes the connection.
     */

    public void finish()
            throws MetadataException
    {
        // SSL outputs and pending errors are written before the row is pushed so that they land on
        // this row.
        if (enabled)
            writeSslOutputs();

        writeErrors();
        connection.pushRow();
    }

    /**
     *  Sets an output parameter.
     *
     *  @param name String The name of the parameter to be set.
     *  @param value String The value of the parameter.
     */

    public void setParameter(String name, String value)
            throws MetadataException
    {
        // Pending SSL outputs and errors go out before the named output. The certificate fields
        // are written again on every call, while status messages and errors are cleared after one
        // write.
        if (enabled)
            writeSslOutputs();

        writeErrors();
        connection.setOutput(name, value);
    }

    /**
     *  Writes the SSL output parameters, each status message once.
     */

    public void writeSslOutputs()
            throws MetadataException
    {
        if (certBytes != null && certBytes.length > 0)
        {
            // The certificate is parsed only while subject is null; a reader that yields a null
            // subject makes every call parse again.
            if (subject == null)
            {
                CertificateReader cr = new CertificateReader();
                cr.loadCertificate(certBytes);
                effectiveDate = cr.getEffectiveDate();
                issuer = cr.getIssuer();
                serialNumber = cr.getSerialNumber();
                expirationDate = cr.getExpirationDate();
                subject = cr.getSubject();
            }

            connection.setOutput("ssl:effectivedate", effectiveDate);
            connection.setOutput("ssl:expirationdate", expirationDate);
            connection.setOutput("ssl:issuer", issuer);
            connection.setOutput("ssl:subject", subject);
            connection.setOutput("ssl:serialnum", serialNumber);
        }

        // Status messages go out only when showsslstatus is set and true; they are then cleared so
        // a later call does not repeat them.
        if (!(StringUtil.isNullOrEmpty(connection.getInput(
                "showsslstatus")) || !FlagUtil.isTrue(
                connection.getInput("showsslstatus")) || statusMessages == null))
        {
            for (int x = 0; x < statusMessages.size(); x++)
            {
                connection.setOutput("ssl:status#",
                        (String)statusMessages.get(x));
            }
            statusMessages.clear();
        }
    }

    /**
     *  Writes the collected errors to the error# output if the
     *  certificate was not accepted, each once.
     */

    public void writeErrors()
            throws MetadataException
    {
        // Errors surface only after a rejected certificate, and they are cleared so each is
        // written once.
        if (errors != null && !certAccepted)
        {
            for (int x = 0; x < errors.size(); x++)
            {
                connection.setOutput("error#", (String)errors.get(x));
            }
            errors.clear();
        }
    }

    /**
     *  Accepts the certificate if the caller's value is "*", otherwise
     *  keeps the given result.  Logs the result when no caller value
     *  or "trusted" is given.
     *
     *  @param callerCert String The value of the sslcert parameter.
     *  @param logFile String  The name of the log file to log the accepted certificate
     *          in.
     *  @param cert byte[] An array of bytes representing the server's certificate.
     *  @param accept boolean   Whether the certificate has already been accepted.
     */

    public static boolean checkCertificate(String callerCert,
                                           String logFile,
                                           byte[] cert,
                                           boolean accept)
    {
        // Null, empty or "trusted" in any case keeps the caller's result and logs it; "*" always
        // accepts; any other value returns accept unchanged and logs nothing.
        if (callerCert == null || callerCert.length() <= 0 ||
                callerCert.toLowerCase().equals("trusted"))
        {
            logCertAccepted(logFile, callerCert, cert, accept);
            return(accept);
        }

        if (callerCert.equals("*"))
        {
            logCertAccepted(logFile, callerCert, cert, true);
            return(true);
        }

        return(accept);
    }

    //=========================================================================
    // logCertVerification
    //
    // Log the certificate verification to the context's log file
    //=========================================================================
    public static void logCertVerification(ExecutionContext context, String callerCert, byte[] cert, boolean accept) {
        // Any failure, including a null context, is ignored so that logging never changes the
        // verification result.
        try {
            logCertAccepted(context.getInput("logfile"), callerCert, cert, accept); 
        }
        catch (Exception ignore) { }
    }
    
    //=========================================================================
    // logCertAccepted
    //
    // Log the result of an SSL cert verification
    //=========================================================================
    public static void logCertAccepted(String logFileName, String callerCert,
                                       byte[] cert, boolean accept)
    {
        try
        {
            // Logs only to a log file already open under that name; none is created here. The
            // result is logged at level 4.
            if (!StringUtil.isNullOrEmpty(logFileName))
            {
                LogFile logFile = LogFile.find(logFileName);
                if (logFile != null)
                {
                    logFile.log(4, "Certificate verification " + (accept ? "succeeded" : "failed") + "! User Authorized SSL Cert: [{0}] Server Cert: [{1}] Accepted: {2}",
                            new String[] { callerCert, StringUtil.bytesToString(cert), StringUtil.booleanToString(accept) });
                }
            }
        }
        catch (Exception ignore) { }
    }

    //=========================================================================
    // logCertList
    //
    // Log a list of certs
    //=========================================================================
    public static void logCertList(String logFileName, ArrayList<byte[]> certs, boolean isServer)
    {
        try
        {
            if (!StringUtil.isNullOrEmpty(logFileName))
            {
                LogFile logFile = LogFile.find(logFileName);
                if (logFile != null)
                {
                    // A null list logs nothing. Each entry is written at level 5 as "Server Cert0:
                    // [...]" or "Client Cert0: [...]", numbered from 0.
                    if (certs != null)
                    {
                        StringBuilder message = new StringBuilder();

                        if (isServer)
                            message.append("Server Certs:\r\n");
                        else
                            message.append("Client Certs:\r\n");

                        for (int i=0; i<certs.size(); i++)
                        {
                            if (isServer)
                                message.append("Server Cert");
                            else
                                message.append("Client Cert");

                            message.append(StringUtil.format("{0}: [{1}]\r\n", new String[] { i + "", StringUtil.bytesToString(certs.get(i)) }));
                        }

                        logFile.log(5, message.toString());
                    }
                }
            }
        }
        catch (Exception ignore) { }
    }

    /**
     *  Verify the certificate passed in against the certs
     *  specified in the <i>sslcert</i> parameter in <i>context</i>,
     *  if any.
     */

    public static boolean verifyCertificate(ExecutionContext context,
                                            byte[] cert,
                                            boolean accepted)
            throws MetadataException
    {
        // Without a context the earlier result is returned unchanged.
        if (context == null)
            return(accepted);

        return matchCertificate(context.getInput("sslcert"),
                    context.getInput("logfile"),
                    cert, accepted);
    }

    /**
     *  Verify the certificate passed in against the certs
     *  specified in the <i>sslcert</i> parameter.  Returns false
     *  if none of them matches.
     */

    public static boolean matchCertificate(String callerCert,
                                           String logFile,
                                           byte[] cert,
                                           boolean accepted)
            throws MetadataException
    {
        boolean result = false;
        ArrayList<byte[]> serverCerts = null;

        try
        {
            // Same shortcuts as checkCertificate: null, empty or "trusted" keeps the given result,
            // and "*" accepts.
            if (callerCert == null || callerCert.length() <= 0 ||
                    callerCert.toLowerCase().equals("trusted"))
            {
                logCertAccepted(logFile, callerCert, cert, accepted);
                return(accepted);
            }

            // Always trust...

            if (callerCert.equals("*"))
            {
                logCertAccepted(logFile, callerCert, cert, true);
                return(true);
            }

            // Collect the certificates contained in the server's certificate.

            CertCollector serverCertCollector = new CertCollector();
            // The server bytes may hold several certificates; each one the reader reports is
            // collected.
            CertificateReader serverCertReader = new CertificateReader(serverCertCollector);

            serverCertReader.setMode(9);
            serverCertReader.setInputBytes(cert);
            serverCertReader.parse();

            // getCerts is null when no certificate was reported; the loops below then throw, and
            // the catch makes the result false.
            serverCerts = serverCertCollector.getCerts();

            // See if any of the caller's thumbprints match these certs.

            String source = callerCert;

            // Spaces and colons are removed before splitting on ';', so "aa:bb ; cc:dd" becomes
            // the keys "aabb" and "ccdd".
            source = source.replaceAll(" ", "");
            source = source.replaceAll(":", "");
            String[] separated = null;

            CertificateReader certReader = new CertificateReader();

            // If there are several ';' separated values split the string into separate comparisons.

            if (source.indexOf(";") > -1)
            {
                separated = source.split(";");
            }
            else
            {
                // Just use the single cert...

                separated = new String[] { source };
            }

            // Compare each of the values in the separated array.

            for (String key : separated)
            {
                for (int i=0; i<serverCerts.size(); i++)
                {
                    certReader.reset();
                    certReader.loadCertificate(serverCerts.get(i));

                    // Each key is compared case-insensitively with the MD5 and then the SHA-1
                    // thumbprint of every server certificate; the first match accepts.
                    if (key.equalsIgnoreCase(certReader.getThumbprintMD5()))
                    {
                        logCertAccepted(logFile, callerCert, cert, true);
                        return(true);
                    }
                    else if (key.equalsIgnoreCase(certReader.getThumbprintSHA1()))
                    {
                        logCertAccepted(logFile, callerCert, cert, true);
                        return(true);
                    }
                }
            }

            // If it begins with (^-----BEGIN RSA PUBLIC KEY-----$) or (^-----BEGIN CERTIFICATE-----$),
            // or names a file holding a certificate, then we read the key or certificates
            // and compare them against the certs...

            File callerCertFile = new File(callerCert);
            // The unmodified sslcert value is used here, so PEM text and file paths keep their
            // spaces and colons. A file path takes precedence over inline text.
            if (callerCert.startsWith("-----BEGIN RSA PUBLIC KEY-----") || callerCert.startsWith("-----BEGIN CERTIFICATE-----") || callerCertFile.isFile())
            {
                CertCollector testCollector = new CertCollector();

                certReader.reset();
                certReader.setListener(testCollector);
                certReader.setMode(9);
                if (callerCertFile.isFile())
                    certReader.setInputBytes(Files.readAllBytes(callerCertFile.toPath()));
                else
                    certReader.setInputString(callerCert);
                certReader.parse();

                ArrayList<byte[]> testCerts = testCollector.getCerts();

                for (int i=0; i<serverCerts.size(); i++)
                {
                    certReader.loadCertificate(serverCerts.get(i));
                    for (int x=0; x<testCerts.size(); x++)
                    {
                        // A caller certificate matches when it equals either the server
                        // certificate's public key or the whole server certificate.
                        if (StringUtil.bytesEqual(certReader.getPublicKey(), testCerts.get(x)) || StringUtil.bytesEqual(serverCerts.get(i), testCerts.get(x)))
                        {
                            logCertAccepted(logFile, callerCert, cert, true);
                            return(true);
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure, including unreadable input, ends in rejection.
            result = false;
        }

        // Reached when nothing matched or a step failed. The given accepted value is not used
        // here, and the server certificates are logged for diagnosis.
        if (serverCerts != null)
        {
            logCertList(logFile, serverCerts, true);
        }

        return(result);
    }

    /**
     *  No op.
     *
     *  @param message      A short message text.
     *  @param eventDetail   Full details about the event.
     */

    public void handleEvent(String message, String eventDetail)
    {
        // no op
    }

    /**
     *  Adds the message to the log# output if <i>showlog</i> is TRUE.
     *
     * @param   level The message level.
     * @param   message The message.
     */

    public void logMessage(int level, String message)
    {
        try
        {
            // Nothing is written unless showlog is set and true; failures, including a missing
            // connection, are swallowed.
            if (StringUtil.isNullOrEmpty(connection.getInput("showlog")) ||
                    !FlagUtil.isTrue(connection.getInput("showlog")))
                return;

            connection.setOutput("log#", message);
        }
        catch (Throwable e)
        {
        }
    }

    /**
     *  This runs the verification and records the server's certificate and
     *  the verification result.
     *
     *  @param cert byte[] The server's certificate.
     *  @param accepted boolean [] The first value holds whether the certificate
     *  is accepted; it is replaced by the verification result.
     */

    public void onServerCertificate(byte[] cert, String thumbPrintMD5,
                                    String thumbPrintSHA1, String protocol,
                                    boolean[] accepted)
    {
        try
        {
            // accepted is an in/out argument: its first slot carries the earlier result in and the
            // verification result out. If verification throws, both it and certAccepted stay
            // unchanged and certBytes is not recorded. The thumbprint and protocol arguments are
            // not used.
            certAccepted = verifyCertificate(connection,
                    cert, accepted[0]);

            accepted[0] = certAccepted;
            certBytes = cert;
        }
        catch (Exception e)
        {
        }
    }

    /**
     *  Add SSL status messages.
     *
     *  @param message String the message.
     */

    public void addSslStatus(String message)
    {
        // The message is queued before logging, so a logging failure does not lose it.
        statusMessages.add(message);

        try
        {
            String logFileName = connection.getInput("logfile");

            if (!StringUtil.isNullOrEmpty(logFileName))
            {
                LogFile logFile = LogFile.find(logFileName);

                if (logFile != null)
                {
                    // With a connection id the line is prefixed by it; otherwise the format refers
                    // only to {1}, which is why the message stays at index 1.
                    if (!StringUtil.isNullOrEmpty(connection.getInput("connectionid")))
                        logFile.log(5, "[Connection {0}] [SSLStatus]: {1}", new String[] { connection.getInput("connectionid"), message });
                    else
                        logFile.log(5, "[SSLStatus]: {1}", new String[] { connection.getInput("connectionid"), message });
                }
            }
        }
        catch (MetadataException ignore) {}
    }

    /**
     *  No op.
     *  @param code The code.
     */

    public void handleCode(int code)
    {
    }

    /**
     *  Collects an error message.
     *
     *  @param level int the level
     *  @param message String the message
     */

    public void addError(int level, String message)
    {
        // The level is not kept; the messages reach error# only through writeErrors.
        errors.add(message);
    }

    /**
     *  Handle a warning
     *
     *  @param warning int
     */

    public void handleWarning(int warning)
    {
        // nop
    }

    /**
     *  We don't use this.
     *
     *  @param text String The text
     */

    public void handleText(String text)
    {
    }

    /**
     *  No op.
     *
     *  @param type int The type
     *  @param cur long The current progress status
     *  @param max int The maximum progress value
     */

    public void handleProgress(int type, long cur, int max)
    {
    }

    /**
     *  No op.
     *
     *  @param type int The type
     *  @param cur long The current progress status
     *  @param max int The maximum progress value
     *  @param message String the message
     */

    public void handleProgress(int type, long cur, int max, String message)
    {
    }

    /**
     *  No op.
     *
     *  @param task String the task name
     *  @param level int the level
     *  @param detail String the detail
     */

    public void handleProgress(String task, int level, String detail)
    {
        // No op.
    }

    /**
     *  Runs the command.  Subclasses override this.
     *
     *  @param context CommandContext the context...
     */

    protected void doExecute(ExecutionContext context)
            throws MetadataException { }

    /**
     *  Opens the log file if the verbosity is above 1 and runs
     *  {@link #doExecute(ExecutionContext)}.
     *
     *  @param context CommandContext the context...
     */

    public void execute(ExecutionContext context)
            throws MetadataException
    {
        // The context is stored first so that callbacks during doExecute can write outputs.
        connection = context;
        String logFileName = context.getInput("logfile");
        // Verbosity defaults to 1; a log file is opened only above that and only when a name is
        // given.
        int verbosity = StringUtil.parseInt(context.getInput("verbosity"), 1);

        LogFile logFile = null;

        if (verbosity > 1 && !StringUtil.isNullOrEmpty(logFileName))
        {
            logFile = LogFile.create(logFileName, verbosity, null);
        }

        try
        {
            doExecute(context);
        }
        finally
        {
            // The log file is released even when doExecute throws.
            if (logFile != null)
                LogFile.release(logFile.getId());
        }
    }

    /**
     *  Write a message to the log file.
     *
     *  @param logFileName String the log file name
     *  @param message String the message
     */

    private static void logError(final String logFileName, final String message)
    {
        try
        {
            if (StringUtil.isNullOrEmpty(logFileName))
                return;

            // Writes at level 1 with an "Error: " prefix, and only to an already open log; every
            // failure is ignored.
            LogFile logFile = LogFile.find(logFileName);

            if (logFile != null)
                logFile.log(1, "Error: " + message);
        }
        catch (Exception e)
        {
            return;
        }
    }

    static class CertCollector implements CertificateListener
    {
        /**
         * Stays null until the first certificate arrives, so getCerts returns null when none was
         * reported.
         */
        private ArrayList<byte[]> certs = null;

        public ArrayList<byte[]> getCerts()
        {
            return(certs);
        }

        /**
         * Only onCertificate collects anything; the other callbacks ignore their events.
         */
        @Override
        public void onCertificateInfo(byte[] cert, String certType, String label, String detail, int index, int total)
        {

        }

        public void handleDetail(int detailLevel, String key, String value)
        {
            // nop
        }

        @Override
        public void onStatus(int category, String message)
        {
            // nop
        }

        @Override
        public void onText(String identifier)
        {
        }

        @Override
        public void onCertificate(byte[] cert, String certType, String label, String detail, boolean accepted)
        {
            if (certs == null)
                certs = new ArrayList<byte[]>();

            // Certificates are kept in the order reported, duplicates included.
            certs.add(cert);
        }

        @Override
        public void onError(String identifier, int level, String message, int code)
        {

        }
    }
}
