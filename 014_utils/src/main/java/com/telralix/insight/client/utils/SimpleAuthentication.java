/*
 * Holds the username, the password and the optional NTLM domain and workstation read by
 * HttpClientUtils. The password is kept as a char array that is copied on the way in and out and
 * can be blanked with clear.
 */
package com.telralix.insight.client.utils;

/**
 * Simple basic auth info if needed.
 */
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

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    /**
     * Returns a copy, so blanking the returned array leaves the stored password intact.
     */
    public char[] getPassword() {
        return clone(password);
    }

    public void setPassword(final char[] password) {
        this.password = clone(password);
    }

    public void setPassword(final String password) {
        this.password = toChars(password);
    }

    /**
     * Splits at the first colon, so "svc:a:b" gives user "svc" and password "a:b"; "svc" alone
     * gives a null password, and null or empty input clears both fields.
     */
    public void setUsernamePassword(final String credentials) {
        String user = null;
        char[] pass = null;
        if (credentials != null && credentials.length() > 0) {
            final int colon = credentials.indexOf(':');
            if (colon < 0) {
                user = credentials;
            }
            else {
                user = credentials.substring(0, colon);
                pass = credentials.substring(colon + 1).toCharArray();
            }
        }
        username = user;
        password = pass;
    }

    public String getNtlmDomain() {
        return ntlmDomain;
    }

    public void setNtlmDomain(final String ntlmDomain) {
        this.ntlmDomain = ntlmDomain;
    }

    public String getNtlmWorkstation() {
        return ntlmWorkstation;
    }

    public void setNtlmWorkstation(final String ntlmWorkstation) {
        this.ntlmWorkstation = ntlmWorkstation;
    }

    /**
     * Returns null rather than an empty object for null or empty input.
     */
    public static SimpleAuthentication parse(final String credentials) {
        if (credentials != null && credentials.length() > 0) {
            final SimpleAuthentication auth = new SimpleAuthentication();
            auth.setUsernamePassword(credentials);
            return auth;
        }
        return null;
    }

    public void clear() {
      // Overwrites the stored characters with spaces before dropping the reference; copies already
      // handed out by getPassword are not affected.
      if (password != null) {
        for (int i = 0; i < password.length; i++) {
          password[i] = ' ';
        }
      }
      password = null;
    }
}
