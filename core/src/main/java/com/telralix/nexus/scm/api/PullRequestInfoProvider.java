package com.telralix.nexus.scm.api;

import com.telralix.nexus.scm.api.model.CommitInformation;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;

/**
 * Reads pull requests and commit history for pull-request insights.
 */
public interface PullRequestInfoProvider
{
  /**
   * @return open pull requests created after fromDate, oldest first, at most pullRequestLimit.
   */
  List<PullRequest> getPullRequestsSince(String org, OffsetDateTime fromDate, int pullRequestLimit) throws IOException;

  /**
   * @return the pull requests holding the commit and the newest commits of the default branch.
   */
  CommitInformation getCommitInformationForCommit(String org,
                                                  String repository,
                                                  String commitHash,
                                                  String defaultBranch,
                                                  int commitHistoryLimit,
                                                  int associatedPullRequestLimit) throws IOException;

  /**
   * Providers that read pull requests in batches answer through
   * {@link BatchPullRequestInfoProvider#getPullRequestLifecycleInfoByIds}; the others override this.
   */
  default PullRequestLifecycleInfo getPullRequestLifecycleInfoById(final String org,
                                                                   final String repository,
                                                                   final int pullRequestNumber)
      throws IOException, NoSuchPullRequestException
  {
    if (this instanceof BatchPullRequestInfoProvider) {
      PullRequestLifecycleInfo info = ((BatchPullRequestInfoProvider) this)
          .getPullRequestLifecycleInfoByIds(org, repository, pullRequestNumber).get(pullRequestNumber);
      if (info == null) {
        throw new NoSuchPullRequestException(org, repository, pullRequestNumber);
      }
      return info;
    }
    throw new UnsupportedOperationException("Pull request lifecycle information is not available");
  }
}
