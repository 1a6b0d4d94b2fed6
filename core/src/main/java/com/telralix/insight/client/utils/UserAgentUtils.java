package com.telralix.insight.client.utils;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapt "primitive" functionality to properly append user-agent information.
 */
public final class UserAgentUtils {

  private static final Logger log = LoggerFactory.getLogger(UserAgentUtils.class);

  private static final String PROPS_RESOURCE_OLD = "/com/telralix/insight/scan/scanner.properties";

  private static final String PROPS_RESOURCE_NEW = "/com/telralix/insight/client.properties";

  private UserAgentUtils() {}

  public static String getDefaultUserAgent(final String clientName) {
    return getDefaultUserAgent(clientName, getClientVersion());
  }

  /**
   * Builds "name/version (Java <java.version>; <os.name> <os.version>)". A missing system property
   * appears as "null".
   */
  public static String getDefaultUserAgent(final String clientName, final String clientVersion) {
    final StringBuilder buffer = new StringBuilder(128);
    buffer.append(clientName); // product (required)
    buffer.append("/").append(clientVersion); // product version (required)
    buffer.append(" ("); // open comment
    buffer.append("Java ").append(System.getProperty("java.version")); // JRE version (optional)
    buffer.append("; "); // separator (required)
    buffer.append(System.getProperty("os.name")).append(" ").append(System.getProperty("os.version")); // OS version (optional)
    buffer.append(")"); // close comment
    return buffer.toString();
  }

  public static String getDefaultUserAgent() {
    return getDefaultUserAgent(getClientName());
  }

  public static String getClientName() {
    return loadClientProperties().getProperty("userAgent", "unknown-tool");
  }

  public static String getClientVersion() {
    return loadClientProperties().getProperty("version", "unknown-version");
  }

  /**
   * Reloaded on every call, with no caching. The older resource wins when both exist. A missing
   * resource gives empty properties, so the callers fall back to "unknown-tool" and
   * "unknown-version". A read failure throws.
   */
  private static Properties loadClientProperties() {
    final Properties props = new Properties();

    // first check the older scanner properties
    String propertiesResourceName = PROPS_RESOURCE_OLD;
    InputStream is = UserAgentUtils.class.getResourceAsStream(propertiesResourceName);

    // fall back to new preferred client properties
    if (is == null) {
      propertiesResourceName = PROPS_RESOURCE_NEW;
      is = UserAgentUtils.class.getResourceAsStream(propertiesResourceName);
    }

    // no props available, return empty properties and we fall back on defaults when accessing
    if (is == null) {
      log.debug("Did not find properties resource with user agent info at {} or {}, using defaults",
          PROPS_RESOURCE_OLD, PROPS_RESOURCE_NEW);
      return props;
    }

    try {
      try {
        props.load(is);
      }
      finally {
        // Closed even if load fails, and a close failure is wrapped like a load failure.
        is.close();
      }
    }
    catch (final Exception e) {
      throw new RuntimeException("Cannot load properties resource: " + propertiesResourceName, e);
    }
    return props;
  }
}
