package com.telralix.nexus.scm.api.base;

/**
 * A value a source-control call needs was not given.
 */
public class MissingSourceControlConfigException
    extends IllegalArgumentException
{
  private static final long serialVersionUID = 1L;

  public MissingSourceControlConfigException(final String name) {
    super(String.format("'%s' must not be null", name));
  }

  /**
   * @return the value, so a check can stand in an assignment.
   * @throws MissingSourceControlConfigException when it is null.
   */
  public static <T> T ensureNotNull(final T value, final String name) {
    if (value == null) {
      throw new MissingSourceControlConfigException(name);
    }
    return value;
  }
}
