/*
 * A plain mutable holder with no JSON annotations; it is filled either by the four-argument
 * constructor or field by field through setters, and nothing in it checks the values.
 */
package com.telralix.nexus.scm.bitbucket.dto;

/**
 * One side of a Bitbucket pull request: the branch, its latest commit, and the repository it lives
 * in (URL and whether it is private).
 */
public class BranchReference
{
  /**
   * The branch of this side of the pull request.
   */
  private String id;

  /**
   * The repository's URL as a plain String; the class does not parse or check it.
   */
  private String repository;

  private String latestCommit;

  /**
   * The getter isPrivate and the setter setPrivate form a bean property named "private", which is
   * also the label toString prints.
   */
  private boolean isPrivate;

  public BranchReference() {
  }

  public BranchReference(final String id, final String repository, final String latestCommit, final boolean isPrivate) {
    this.id = id;
    this.repository = repository;
    this.latestCommit = latestCommit;
    this.isPrivate = isPrivate;
  }

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getRepository() {
    return repository;
  }

  public void setRepository(final String repository) {
    this.repository = repository;
  }

  public String getLatestCommit() {
    return latestCommit;
  }

  public void setLatestCommit(final String latestCommit) {
    this.latestCommit = latestCommit;
  }

  public boolean isPrivate() {
    return isPrivate;
  }

  public void setPrivate(final boolean isPrivate) {
    this.isPrivate = isPrivate;
  }

  @Override
  public String toString() {
    // Prints every field, so two references can be told apart in logs by branch, repository and
    // commit.
    return "BranchReference{id='" + id + "', repository='" + repository + "', latestCommit='" + latestCommit
        + "', private=" + isPrivate + "}";
  }
}
