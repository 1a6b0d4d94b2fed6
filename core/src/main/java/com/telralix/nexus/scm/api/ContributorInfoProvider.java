package com.telralix.nexus.scm.api;

import com.telralix.nexus.scm.api.model.ContributorPage;

import java.io.IOException;

/**
 * Reads the authors of a repository's commits, one page at a time.
 */
public interface ContributorInfoProvider
{
  /**
   * @param cursor where the page starts; null or blank for the first page.
   */
  ContributorPage getContributorsFromGitLogs(String owner, String repository, String cursor) throws IOException;

  ContributorPage getContributorsFromGitLogs(String owner, String repository, int historyLimit, String cursor)
      throws IOException;
}
