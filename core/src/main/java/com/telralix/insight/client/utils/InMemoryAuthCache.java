package com.telralix.insight.client.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScheme;
import org.apache.http.client.AuthCache;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.impl.conn.DefaultSchemePortResolver;

/**
 * An {@link AuthCache} that keeps the auth schemes themselves in memory, keyed by host with the
 * scheme's default port filled in, so "http://a" and "http://a:80" share one entry.
 */
class InMemoryAuthCache
    implements AuthCache
{
  private final Map<HttpHost, AuthScheme> schemes = new HashMap<>();

  @Override
  public void put(final HttpHost host, final AuthScheme authScheme) {
    schemes.put(key(host), authScheme);
  }

  @Override
  public AuthScheme get(final HttpHost host) {
    return schemes.get(key(host));
  }

  @Override
  public void remove(final HttpHost host) {
    schemes.remove(key(host));
  }

  @Override
  public void clear() {
    schemes.clear();
  }

  private static HttpHost key(final HttpHost host) {
    if (host.getPort() > 0) {
      return host;
    }
    try {
      return new HttpHost(host.getHostName(), DefaultSchemePortResolver.INSTANCE.resolve(host), host.getSchemeName());
    }
    catch (UnsupportedSchemeException e) {
      return host;
    }
  }
}
