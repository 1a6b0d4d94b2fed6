package com.telralix.insight.client.utils;

import java.security.KeyStore;

/**
 * Client certificate authentication: the key store holding the client's key and the password of
 * that key.
 */
public interface PkiAuthentication
{
  KeyStore getKeyStore();

  char[] getKeyPassword();
}
