package com.telralix.insight.brain.model.configuration.ldap;

import java.nio.charset.StandardCharsets;

/**
 * LDAP helpers for the connection model.
 */
public final class LdapUtils
{
  private static final String PLAIN = "-._~!$&'()*+,;=:@";

  private LdapUtils() {
  }

  /**
   * Percent-encodes a distinguished name for the path of an LDAP URL (RFC 4516): letters, digits and the characters
   * a URL path allows stay as they are, every other byte of the UTF-8 form (space, '?', '#', '%', '\', '"', ...)
   * becomes %XX.
   */
  public static String escapeLdapUrl(final String dn) {
    final StringBuilder escaped = new StringBuilder();
    for (byte b : dn.getBytes(StandardCharsets.UTF_8)) {
      final char c = (char) (b & 0xff);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || PLAIN.indexOf(c) >= 0) {
        escaped.append(c);
      }
      else {
        escaped.append('%').append(String.format("%02X", (int) c));
      }
    }
    return escaped.toString();
  }
}
