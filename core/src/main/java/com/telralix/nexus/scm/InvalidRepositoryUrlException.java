package com.telralix.nexus.scm;

/**
 * A repository or host URL that a source-control client cannot use.
 */
public class InvalidRepositoryUrlException
    extends IllegalArgumentException
{
  private static final long serialVersionUID = 1L;

  public InvalidRepositoryUrlException(final String message) {
    super(message);
  }
}
