/*
 * Checks how MavenSettingsHelper.selectProxy picks a proxy from Maven settings for a server URL.
 * It matches by the URL's protocol, skips inactive proxies, and skips proxies whose non-proxy
 * hosts match the URL's host.
 */
package com.telralix.insight.maven;

import java.net.MalformedURLException;

import org.apache.maven.settings.Proxy;
import org.apache.maven.settings.Settings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The proxy of settings.xml that the evaluate goal takes for the server URL.
 */
class MavenSettingsHelperTest
{
  @Test
  void selectsFirstActiveProxyOfProtocolUnlessHostIsExcluded() throws Exception {
    Proxy inactive = proxy("http", null);
    inactive.setActive(false);
    Proxy https = proxy("https", null);
    // Excludes localhost and any host under example.com.
    Proxy http = proxy("http", "localhost|*.example.com");
    Settings settings = new Settings();
    settings.addProxy(inactive);
    settings.addProxy(https);
    settings.addProxy(http);

    // The inactive http proxy comes first in the settings but is passed over.
    assertSame(http, MavenSettingsHelper.selectProxy(settings, "http://127.0.0.1:8070"));
    assertSame(https, MavenSettingsHelper.selectProxy(settings, "https://iq.example.com"));
    // Excluded by *.example.com although written with a capital E, so host matching ignores case.
    assertNull(MavenSettingsHelper.selectProxy(settings, "http://iq.Example.com:8070"));
    assertNull(MavenSettingsHelper.selectProxy(settings, "http://localhost:8070"));
    // Without a scheme the URL cannot be parsed, and the exception reaches the caller.
    assertThrows(MalformedURLException.class, () -> MavenSettingsHelper.selectProxy(settings, "127.0.0.1:8070"));
  }

  private static Proxy proxy(final String protocol, final String nonProxyHosts) {
    Proxy proxy = new Proxy();
    proxy.setProtocol(protocol);
    proxy.setHost("proxy.local");
    proxy.setPort(3128);
    proxy.setNonProxyHosts(nonProxyHosts);
    return proxy;
  }
}
