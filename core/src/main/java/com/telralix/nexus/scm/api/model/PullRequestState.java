package com.telralix.nexus.scm.api.model;

import java.util.Locale;

/**
 * Provider-neutral state of a pull request.
 */
public enum PullRequestState
{
  OPEN,
  CLOSED,
  MERGED,
  UNKNOWN;

  /**
   * Case-insensitive; null or an unknown name gives UNKNOWN.
   */
  public static PullRequestState fromString(final String state) {
    if (state == null) {
      return UNKNOWN;
    }
    for (PullRequestState value : values()) {
      if (value.name().equals(state.toUpperCase(Locale.ENGLISH))) {
        return value;
      }
    }
    return UNKNOWN;
  }
}
