package com.telralix.nexus.scm.api.model;

/**
 * Outcome of a token permission check; the message says what is missing when it is not valid.
 */
public class ValidationResult
{
  private final boolean valid;

  private final String message;

  public ValidationResult(final boolean valid) {
    this(valid, null);
  }

  public ValidationResult(final boolean valid, final String message) {
    this.valid = valid;
    this.message = message;
  }

  public boolean isValid() {
    return valid;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return "ValidationResult[valid=" + valid + ", message=" + message + "]";
  }
}
