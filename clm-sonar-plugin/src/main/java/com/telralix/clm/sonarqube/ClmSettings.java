/*
 * Reads CLM connection properties from SonarQube settings and turns them into an HTTP client
 * configuration. getConfiguration sets the server URL, then user-and-password authentication, then
 * a proxy host, port and credentials taken from the JVM default proxy selector for that URL. Each
 * call builds a fresh configuration from the current setting values.
 */
package com.telralix.clm.sonarqube;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.sonar.api.ServerExtension;
import org.sonar.api.config.Settings;

public class ClmSettings
    implements ServerExtension
{
  /**
   * Keys read through getProperty; the CLM_AUTH_METHOD value is compared only against
   * CLM_USER_AUTH.
   */
  public static final String CLM_SERVER_URI = "clm.server.uri";

  public static final String CLM_AUTH_METHOD = "clm.auth.method";

  public static final String CLM_PKI_AUTH = "pki";

  public static final String CLM_USER_AUTH = "user";

  public static final String CLM_USERNAME = "clm.username";

  public static final String CLM_CREDENTIALS = "clm.credentials";

  public static final String CLM_APP_ID = "clm.app.id";
  
  /**
   * These proxy credential keys are read from the SonarQube settings, not from JVM system
   * properties.
   */
  private static final String PROXY_USERNAME = "http.proxyUser";

  private static final String PROXY_PASSWORD = "http.proxyPassword";

  private final Settings settings;

  public ClmSettings(final Settings settings)
  {
    this.settings = settings;
  }

  /**
   * @return property with specified name, {@code null} when property not set
   */
  public String getProperty(final String key)
  {
    return settings.getString(key);
  }

  /**
   * @return configuration for CLM clients
   */
  public HttpClientUtils.Configuration getConfiguration()
  {
    final HttpClientUtils.Configuration configuration = new HttpClientUtils.Configuration();
    configuration.setServerUrl(getProperty(CLM_SERVER_URI));
    configuration.setServerAdminUrl(getProperty(CLM_SERVER_URI)); // Use same URL
    configuration.setServerAuth(getClmAuthentication());
    // Must run after setServerUrl, because configureProxy reads the server URL back from the
    // configuration to choose a proxy.
    configureProxy(configuration);
    return configuration;
  }

  private SimpleAuthentication getClmAuthentication()
  {
    final String authMethod = getProperty(CLM_AUTH_METHOD);
    // A missing or blank method counts as user authentication; any other value, such as
    // CLM_PKI_AUTH, leaves server authentication null.
    if (StringUtils.isBlank(authMethod) || CLM_USER_AUTH.equals(authMethod)) {
      final SimpleAuthentication authentication = new SimpleAuthentication();
      authentication.setUsername(getProperty(CLM_USERNAME));
      authentication.setPassword(getProperty(CLM_CREDENTIALS));
      return authentication;
    }
    else {
      return null;
    }
  }
	
  /**
   * Configures the configuration instance to use proxy parameters JVM default
   * values.
   *
   * @param configuration Configuration
   */
  private void configureProxy(final HttpClientUtils.Configuration configuration) {
      URI uri = null;
      try {
          final String clmServer = configuration.getServerUrl();
          // A null or empty server URL skips the proxy lookup and leaves the proxy fields unset.
          if (clmServer != null && clmServer.length() > 0) {
              uri = new URI(clmServer);
              final List<Proxy> proxies = ProxySelector.getDefault().select(uri);

              // Only the first proxy from the selector is used, and only if it is an HTTP proxy; a
              // DIRECT entry configures nothing.
              if (!proxies.isEmpty()) {
                  final Proxy proxy = proxies.get(0);
                  if (Proxy.Type.HTTP.equals(proxy.type())) {
                      final InetSocketAddress addr = (InetSocketAddress) proxy.address();
                      configuration.setProxyHost(addr.getHostName());
                      configuration.setProxyPort(addr.getPort());
                      // Proxy credentials are attached only when an HTTP proxy was found.
                      configuration.setProxyAuth(getProxyAuthentication());
                  }
              }
          }
      } catch (URISyntaxException e) {
          // ignore exception as this is only required when the uri is bogus
      }
  }

  private SimpleAuthentication getProxyAuthentication() {
      SimpleAuthentication authentication = null;
      // The username key alone decides; the password may be null if its key is unset.
      if (settings.hasKey(PROXY_USERNAME)) {
          authentication = new SimpleAuthentication();
          authentication.setUsername(settings.getString(PROXY_USERNAME));
          authentication.setPassword(settings.getString(PROXY_PASSWORD));
      }
      return authentication;
  }
}
