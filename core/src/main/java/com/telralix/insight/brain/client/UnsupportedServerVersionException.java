package com.telralix.insight.brain.client;

/**
 * The server answered, but its version is older than the one the caller needs. Checked and not an
 * IOException, so callers can tell an old server from one they cannot reach.
 */
public class UnsupportedServerVersionException
    extends Exception
{
  private static final long serialVersionUID = -2316406395870254148L;

  public UnsupportedServerVersionException(final String message) {
    super(message);
  }
}
