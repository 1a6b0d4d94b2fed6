/*
 * Fixed record of one commit author: the name and email git recorded, plus the login, email and
 * name of the provider account they map to. equals and hashCode use all five fields. Two entries
 * with the same git identity but different accounts are therefore distinct, and both stay in a
 * ContributorPage's set.
 */
package com.telralix.nexus.scm.api.model;

import java.util.Objects;

/**
 * A commit author: the git name and email, and the account the provider links them to (null
 * fields when there is none).
 */
public class Contributor
{
  private final String gitName;

  private final String gitEmail;

  private final String login;

  private final String userEmail;

  private final String userName;

  public Contributor(final String gitName,
                     final String gitEmail,
                     final String login,
                     final String userEmail,
                     final String userName)
  {
    this.gitName = gitName;
    this.gitEmail = gitEmail;
    this.login = login;
    this.userEmail = userEmail;
    this.userName = userName;
  }

  public String getGitName() {
    return gitName;
  }

  public String getGitEmail() {
    return gitEmail;
  }

  public String getLogin() {
    return login;
  }

  public String getUserEmail() {
    return userEmail;
  }

  public String getUserName() {
    return userName;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Contributor that = (Contributor) o;
    // Objects.equals treats two nulls as equal, so two authors with no linked account and the same
    // git name and email are equal.
    return Objects.equals(gitName, that.gitName) && Objects.equals(gitEmail, that.gitEmail)
        && Objects.equals(login, that.login) && Objects.equals(userEmail, that.userEmail)
        && Objects.equals(userName, that.userName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(gitName, gitEmail, login, userEmail, userName);
  }

  @Override
  public String toString() {
    // The user email and user name are left out of this text.
    return "Contributor[gitName=" + gitName + ", gitEmail=" + gitEmail + ", login=" + login + "]";
  }
}
