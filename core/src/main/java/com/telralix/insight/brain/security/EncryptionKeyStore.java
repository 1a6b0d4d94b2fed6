package com.telralix.insight.brain.security;

/**
 * Single source of the encryption key, returned as a String.
 */
public interface EncryptionKeyStore {
  /**
   * The encryption key from the store.
   * 
   * @return Encryption key
   */
  String getKey();
}
