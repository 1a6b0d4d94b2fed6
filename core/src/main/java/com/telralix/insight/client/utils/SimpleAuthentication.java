/*
 * A mutable `Authentication` holding a username, a password as a char array, and optional NTLM
 * domain and workstation. Setting the password from an array and reading it both copy the array,
 * so the caller's array and this object's stay independent. `clear()` overwrites the stored
 * password.
 */
package com.telralix.insight.client.utils;

import java.util.Arrays;

public class SimpleAuthentication
    implements Authentication
{

  private String username;

  private char[] password;

  private String ntlmDomain;

  private String ntlmWorkstation;

  private static char[] toChars(final String str) {
    return str != null ? str.toCharArray() : null;
  }

  private static char[] clone(final char[] chars) {
    return chars != null ? chars.clone() : null;
  }

  @Override
  public String getUsername() {
    return username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  @Override
  public char[] getPassword() {
    // Each call returns a new copy, so `clear()` does not blank copies already handed out.
    return clone(password);
  }

  public void setPassword(final char[] password) {
    this.password = clone(password);
  }

  public void setPassword(final String password) {
    this.password = toChars(password);
  }

  public void setUsernamePassword(final String credentials) {
    String user = null;
    char[] pass = null;

    if (credentials != null && !credentials.isEmpty()) {
      // Splits at the first colon, so passwords may contain colons: "u:a:b" gives user "u" and
      // password "a:b". Null or empty input sets both fields to null, replacing any earlier
      // values.
      int colon = credentials.indexOf(':');
      // If credentials did not contain a colon then assume no password: aka the entire string is the username
      if (colon < 0) {
        user = credentials;
      }
      else {
        user = credentials.substring(0, colon);
        pass = credentials.substring(colon + 1).toCharArray();
      }
    }

    this.username = user;
    this.password = pass;
  }

  @Override
  public String getNtlmDomain() {
    return ntlmDomain;
  }

  public void setNtlmDomain(final String ntlmDomain) {
    this.ntlmDomain = ntlmDomain;
  }

  @Override
  public String getNtlmWorkstation() {
    return ntlmWorkstation;
  }

  public void setNtlmWorkstation(final String ntlmWorkstation) {
    this.ntlmWorkstation = ntlmWorkstation;
  }

  public static SimpleAuthentication parse(final String credentials) {
    if (credentials != null && !credentials.isEmpty()) {
      SimpleAuthentication auth = new SimpleAuthentication();
      auth.setUsernamePassword(credentials);
      return auth;
    }
    // Null or empty input yields null rather than an empty object, so callers must check for it.
    return null;
  }

  @Override
  public void clear() {
    if (password != null) {
      // Overwrites the characters before dropping the reference, so the old array no longer holds
      // the password.
      Arrays.fill(password, ' ');
    }
    password = null;
  }
}
