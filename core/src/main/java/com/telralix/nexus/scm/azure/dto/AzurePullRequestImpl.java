/*
 * Extends the shared PullRequestImpl model with the name of the repository the pull request
 * belongs to. setAzureRepository copies only the repository's name, and toString prints the
 * inherited fields alongside it.
 */
package com.telralix.nexus.scm.azure.dto;

import com.telralix.nexus.scm.api.model.PullRequestImpl;

import java.util.StringJoiner;

/**
 * DTO for the Azure Pull Request JSON.
 */
public class AzurePullRequestImpl extends PullRequestImpl {

  private String repoName;

  public String getRepoName() {
    return repoName;
  }

  public void setRepoName(final String repoName) {
    this.repoName = repoName;
  }
  
  /**
   * Keeps only the name, not the Repository object; a null repository throws NullPointerException
   * here.
   */
  public void setAzureRepository(final Repository repository)
  {
    setRepoName(repository.getName());
  }

  @Override
  public String toString() {
    // Reads the inherited fields directly, so it relies on PullRequestImpl exposing them to
    // subclasses.
    return new StringJoiner(", ", AzurePullRequestImpl.class.getSimpleName() + "[", "]")
        .add("name='" + repoName + "'")
        .add("head='" + head + "'")
        .add("base='" + base + "'")
        .add("body='" + body + "'")
        .add("headCommitHash='" + headCommitHash + "'")
        .add("number=" + number)
        .add("url='" + url + "'")
        .add("created=" + created)
        .add("updated=" + updated)
        .add("baseCommitHash='" + baseCommitHash + "'")
        .add("repositoryPrivate=" + repositoryPrivate)
        .add("title='" + title + "'")
        .add("repository='" + repository + "'")
        .add("state=" + state)
        .toString();
  }
}
