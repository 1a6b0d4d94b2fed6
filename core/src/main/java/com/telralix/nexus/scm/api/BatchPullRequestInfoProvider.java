package com.telralix.nexus.scm.api;

import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Reads the lifecycle of several pull requests in one call.
 */
public interface BatchPullRequestInfoProvider
{
  /**
   * @return lifecycle information keyed by pull request number; numbers that do not exist are absent.
   */
  Map<Integer, PullRequestLifecycleInfo> getPullRequestLifecycleInfoByIds(String org, String repository,
                                                                          int... pullRequestIds)
      throws IOException, NoSuchPullRequestException;
}
