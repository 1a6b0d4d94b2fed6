package com.telralix.insight.maven;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.maven.settings.Proxy;
import org.apache.maven.settings.Server;
import org.apache.maven.settings.Settings;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcher;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcherException;

/**
 * Reads proxies and server credentials out of Maven's settings.xml.
 */
final class MavenSettingsHelper
{
  private MavenSettingsHelper() {
  }

  /**
   * The first active proxy of the URL's protocol whose non-proxy hosts (separated by | or commas,
   * with * as a wildcard) do not name the URL's host; null when there is none.
   */
  static Proxy selectProxy(final Settings settings, final String url) throws MalformedURLException {
    URL parsed = new URL(url);
    for (Proxy proxy : settings.getProxies()) {
      if (proxy.isActive() && parsed.getProtocol().equalsIgnoreCase(proxy.getProtocol())
          && !isNonProxyHost(proxy.getNonProxyHosts(), parsed.getHost())) {
        return proxy;
      }
    }
    return null;
  }

  private static boolean isNonProxyHost(final String nonProxyHosts, final String host) {
    if (nonProxyHosts == null) {
      return false;
    }
    for (String pattern : nonProxyHosts.split("[|,]")) {
      String regex = pattern.trim().toLowerCase().replace(".", "\\.").replace("*", ".*");
      if (!regex.isEmpty() && host.toLowerCase().matches(regex)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A copy of the proxy with its password decrypted; the settings keep theirs.
   */
  static Proxy decrypt(final SecDispatcher secDispatcher, final Proxy proxy) throws SecDispatcherException {
    Proxy decrypted = proxy.clone();
    if (proxy.getPassword() != null) {
      decrypted.setPassword(secDispatcher.decrypt(proxy.getPassword()));
    }
    return decrypted;
  }

  /**
   * A copy of the server with its password decrypted; the settings keep theirs.
   */
  static Server decrypt(final SecDispatcher secDispatcher, final Server server) throws SecDispatcherException {
    Server decrypted = server.clone();
    if (server.getPassword() != null) {
      decrypted.setPassword(secDispatcher.decrypt(server.getPassword()));
    }
    return decrypted;
  }
}
