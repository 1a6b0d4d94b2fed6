/*
 * Unchecked exception CPEIdentifier throws for empty, invalid or unconvertible CPE input.
 */
package com.telralix.insight.cpe;

public class InvalidCPEIdentifierException extends RuntimeException {

  public InvalidCPEIdentifierException(String message) {
    super(message);
  }

  public InvalidCPEIdentifierException(String message, Throwable cause) {
    super(message, cause);
  }

}
