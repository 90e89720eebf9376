package ValvaNix;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * InitiateOAuth when a connection opens without an OAuthAccessToken. GETANDREFRESH and REFRESH take the
 * token saved in the settings file that OAuthSettingsLocation names (a properties file; a location
 * starting with memory:// is held in memory) while it has not expired; else they trade OAuthRefreshToken,
 * or the saved refresh token, at the REFRESH_OAUTH_TOKEN route; else GETANDREFRESH gets a token as the
 * GetOAuthAccessToken procedure does (OAuthClientId, OAuthClientSecret, CallbackURL, OAuthVerifier, or
 * the authorization page when there is no verifier). The tokens got are saved there. OFF does nothing.
 */
class OAuthSettings {
  private static final Map<String, Properties> MEMORY = new HashMap<String, Properties>();

  /** The access token the connection uses: its OAuthAccessToken, or the one InitiateOAuth gives (null: none). */
  static String accessToken(HubSpotConnection connection) throws MetadataException {
    String mode = StringUtil.defaultIfEmpty(connection.getProperty("InitiateOAuth"), "OFF");
    // A given OAuthAccessToken is used as it is, whatever InitiateOAuth says. With OFF and no
    // token, the result is null.
    if (!StringUtil.isEmpty(connection.getProperty("OAuthAccessToken")) || mode.equalsIgnoreCase("OFF")) return connection.getProperty("OAuthAccessToken");
    String location = location(connection);
    Properties saved = load(location);
    // OAuthExpiresAt is in milliseconds since the epoch. A missing or unreadable value counts as
    // 0, that is, expired.
    if (!StringUtil.isEmpty(saved.getProperty("OAuthAccessToken")) && StringUtil.toLong(saved.getProperty("OAuthExpiresAt"), 0) > System.currentTimeMillis()) {
      return saved.getProperty("OAuthAccessToken");
    }
    // A given refresh token wins over the saved one.
    String refreshToken = StringUtil.defaultIfEmpty(connection.getProperty("OAuthRefreshToken"), saved.getProperty("OAuthRefreshToken"));
    ExecutionContext context = new ExecutionContext(connection);
    String accessToken;
    long expiresIn;
    if (!StringUtil.isEmpty(refreshToken)) {
      OAuthClient client = OAuthClient.create(context);
      client.setClientId(connection.getProperty("OAuthClientId"));
      client.setClientSecret(connection.getProperty("OAuthClientSecret"));
      client.setTokenUrl(HubspotEndpoints.getUrl(HubspotEndpoints.HubspotOperation.REFRESH_OAUTH_TOKEN));
      OAuthHelper.refresh(client, refreshToken);
      accessToken = client.getAccessToken();
      // A reply with no new refresh token keeps the one just used.
      refreshToken = StringUtil.defaultIfEmpty(client.getRefreshToken(), refreshToken);
      expiresIn = client.getExpiresIn();
    } else if (mode.equalsIgnoreCase("GETANDREFRESH")) {
      MetadataRow inputs = context.getInputSettings();
      inputs.setValue("client_id", connection.getProperty("OAuthClientId"));
      inputs.setValue("client_secret", connection.getProperty("OAuthClientSecret"));
      inputs.setValue("callbackurl", connection.getProperty("CallbackURL"));
      inputs.setValue("verifier", connection.getProperty("OAuthVerifier"));
      OperationRegistry.run("GetOAuthAccessToken", context);
      // GetOAuthAccessToken pushes its tokens as the first row of the context.
      MetadataRow tokens = context.getRows().get(0);
      accessToken = tokens.getValue("oauthaccesstoken");
      refreshToken = tokens.getValue("oauthrefreshtoken");
      expiresIn = StringUtil.toLong(tokens.getValue("expiresin"), -1);
    } else {
      // Reached in any mode other than OFF or GETANDREFRESH when there is no refresh token.
      throw new MetadataException("", "InitiateOAuth=REFRESH needs an OAuthRefreshToken, given or saved in " + location + ".");
    }
    saved.setProperty("OAuthAccessToken", accessToken);
    saved.setProperty("OAuthRefreshToken", StringUtil.nullToEmpty(refreshToken));
    // A token given without a lifetime is kept until a refresh is asked for.
    saved.setProperty("OAuthExpiresAt", "" + (expiresIn < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expiresIn * 1000));
    save(location, saved);
    return accessToken;
  }

  /** OAuthSettingsLocation, or its default from ProviderInfo; %APPDATA% is the user's home folder. */
  private static String location(HubSpotConnection connection) {
    String location = connection.getProperty("OAuthSettingsLocation");
    PropertyDescriptors properties = ProviderInfo.buildConnectionProperties();
    // Stops at the first descriptor named OAuthSettingsLocation, or as soon as a location is set.
    for (int i = 0; StringUtil.isEmpty(location) && i < properties.getCount(); i++) {
      if ("OAuthSettingsLocation".equals(properties.getDescriptor(i).getValue("PropertyName"))) location = properties.getDescriptor(i).getValue("Default");
    }
    if (location.startsWith("memory://")) return location;
    // %APPDATA%\x\y.txt becomes ~/x/y.txt with the platform's separators, because backslashes are
    // turned into File.separatorChar.
    return location.replace("%APPDATA%", System.getProperty("user.home")).replace('\\', File.separatorChar);
  }

  private static Properties load(String location) throws MetadataException {
    Properties settings = new Properties();
    if (location.startsWith("memory://")) {
      synchronized (MEMORY) {
        // Copies the held settings, so changes made before save do not reach the shared map.
        settings.putAll(MEMORY.getOrDefault(location, new Properties()));
      }
      return settings;
    }
    // With no file yet the settings are empty, so the first run refreshes or gets a token.
    if (!Files.exists(Paths.get(location))) return settings;
    try (Reader in = Files.newBufferedReader(Paths.get(location), StandardCharsets.UTF_8)) {
      settings.load(in);
      return settings;
    } catch (IOException e) {
      throw new MetadataException("", "Could not read the OAuth settings " + location + ": " + StringUtil.getMessage(e), e);
    }
  }

  private static void save(String location, Properties settings) throws MetadataException {
    if (location.startsWith("memory://")) {
      synchronized (MEMORY) {
        MEMORY.put(location, settings);
      }
      return;
    }
    Path path = Paths.get(location);
    try {
      // Creates any missing folders before writing.
      if (path.getParent() != null) Files.createDirectories(path.getParent());
      try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        // Rewrites the whole file each time.
        settings.store(out, "OAuth settings (InitiateOAuth)");
      }
    } catch (IOException e) {
      throw new MetadataException("", "Could not save the OAuth settings " + location + ": " + StringUtil.getMessage(e), e);
    }
  }
}
