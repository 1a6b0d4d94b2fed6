package com.telralix.insight.client.utils;

/**
 * Credentials for a server or a proxy. The NTLM domain and workstation may be null, in which case
 * HttpClientUtils guesses them.
 */
public interface Authentication
{
  String getUsername();

  char[] getPassword();

  String getNtlmDomain();

  String getNtlmWorkstation();

  /**
   * Forgets the password.
   */
  void clear();
}
