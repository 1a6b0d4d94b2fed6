package com.telralix.clm.dto.model.component;

/**
 * A component identifier whose format or coordinates are missing or incomplete. Unchecked, so
 * identifiers can be built without a throws clause.
 */
public class InvalidComponentIdentifierException
    extends RuntimeException
{
  private static final long serialVersionUID = 4937165532876618734L;

  public InvalidComponentIdentifierException(final String message) {
    super(message);
  }
}
