/*
 * Holds a pull request's diff text, fixed at construction, together with three commit hashes that
 * are set separately.
 */
package com.telralix.nexus.scm.api;

/**
 * The unified diff text of a pull request, with the commits a line comment is placed against.
 */
public class PrDiff
{
  private final String diff;

  /**
   * Each hash stays null until its setter is called; only the diff text is required to build the
   * object.
   */
  private String baseCommitHash;

  private String headCommitHash;

  private String startCommitHash;

  public PrDiff(final String diff) {
    this.diff = diff;
  }

  public String getText() {
    return diff;
  }

  public String getBaseCommitHash() {
    return baseCommitHash;
  }

  public void setBaseCommitHash(final String baseCommitHash) {
    this.baseCommitHash = baseCommitHash;
  }

  public String getHeadCommitHash() {
    return headCommitHash;
  }

  public void setHeadCommitHash(final String headCommitHash) {
    this.headCommitHash = headCommitHash;
  }

  public String getStartCommitHash() {
    return startCommitHash;
  }

  public void setStartCommitHash(final String startCommitHash) {
    this.startCommitHash = startCommitHash;
  }
}
