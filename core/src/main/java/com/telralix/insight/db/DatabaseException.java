package com.telralix.insight.db;

/**
 * A failure while setting up or populating a database.
 */
public class DatabaseException
    extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public DatabaseException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public DatabaseException(final Throwable cause) {
    super(cause);
  }
}
