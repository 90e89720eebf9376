/*
 * Publishes a static markup description of the operation's inputs and its url output. When run, it
 * builds an authorization URL from the context's inputs and returns it as one row. execute reads
 * client_id, callbackurl, requiredscopes, optionalscopes and state, URL-encodes each one and
 * appends them as query parameters to the resolved base address. It then sets the url output and
 * pushes a single row.
 */
package ValvaNix;

/**
 * Generates the HubSpot OAuth user authorization URL.
 */
public class OAuthUrlGenerator implements Operation
{
	public OAuthUrlGenerator()
	{
		super();
	}
	
	@Override
	public String getDescription()
	{
		// The description is fixed text, so every call returns the same string.
		StringBuffer sb = new StringBuffer();
		sb.append(
			"<rsb:info desc='Generate user authorization url. Only available for OAUTH v1.0.'>");
		sb.append(
			"<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		// Proxy inputs map to connection settings through their source attributes.
		sb.append(
			"<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />" +
			"<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
			"<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />" +
			"<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />" +
			"<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />" +
			"<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' />" +
			"<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
			"<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
		);
		
		// Firewall inputs follow the same source-mapping pattern as the proxy inputs.
		sb.append(
			"<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />" +
			"<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />" +
			"<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />" +
			"<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />" +
			"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"
		);
		
		// The certificate input accepts several forms: a PEM certificate, a file path, a public
		// key or a thumbprint.
		sb.append(
			"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, " +
				"the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
		);

		sb.append(
			"<input name='callbackurl' desc='For OAuth 2.0 compliance, The value you specify here will be used as the URL a user is redirected to should they approve your application's access to their account.' />"
		);

		// requiredscopes and client_id are marked required, while the other inputs are optional.
		sb.append(
			"<input name='requiredscopes' desc='The required scopes permissions are being requested for.' required='true'/>"
		);

		sb.append(
			"<input name='optionalscopes' desc='The optional scopes permissions are being requested for.'/>"
		);

		sb.append(
			"<input name='client_id' desc='The consumer key for your hubspot app.' required='true'/>"
		);

		// The single output column, which execute fills on its one row.
		sb.append(
			"<output name='url' desc='The URL used to be user authorization.'/>"
		);
		sb.append("</rsb:info>");
		
		return sb.toString();
	}
	
	@Override
	public void execute(ExecutionContext incontext) throws MetadataException
	{
		String client_id = incontext.getInput("client_id");
		String callback_url = incontext.getInput("callbackurl");
		String requiredscopes = incontext.getInput("requiredscopes");
		String optionalscopes = incontext.getInput("optionalscopes");
		// state is read from the context even though the description declares no such input.
		String state = incontext.getInput("state");

		StringBuilder urlbuilder = new StringBuilder();
		// The base address ends in "?", so client_id is appended with no separator and every later
		// parameter starts with "&". The base first passes through HttpConnection.resolve with the
		// request options.
		urlbuilder.append(HttpConnection.resolve("https://app.hubspot.com/oauth/authorize/?", incontext.getRequestOptions()))
			.append("client_id=")
			.append(StringUtil.urlEncode(client_id))
		;
		// redirect_uri is always appended, whether or not a callback was given.
		urlbuilder
			.append("&redirect_uri=").append(StringUtil.urlEncode(callback_url))
		;
		// optional_scope comes before scope and is added only when non-empty. For example, with
		// only client_id, callbackurl and requiredscopes set, the result is base, client_id,
		// redirect_uri, then scope.
		urlbuilder.append(StringUtil.isNullOrEmpty(optionalscopes) ? "" : "&optional_scope=" + StringUtil.urlEncode(optionalscopes));
		urlbuilder.append("&scope=" + StringUtil.urlEncode(requiredscopes));
		// state is appended last, and only when non-empty.
		urlbuilder.append(StringUtil.isNullOrEmpty(state) ? "" : "&state=" + StringUtil.urlEncode(state));

		incontext.setOutput("url", urlbuilder.toString());
		// The row is pushed after setOutput so that it carries the url value.
		incontext.pushRow();
	}
	
}
