package com.telralix.nexus.git.utils.branch;

import java.util.Optional;

/**
 * Identifies a branch name via various means a Continuous Integration or Continuous Delivery server
 * may provide.
 *
 * @see AggregateBranchNameFinder
 */
public interface BranchNameFinder {
  /**
   * @return will only return a branch name if the strategy was successful.
   */
  Optional<String> getBranchName();

  /**
   * Each BranchNameFinder shall identify themselves in some fashion.
   * This will be used for logging.
   * @return Human readable description of the {@link BranchNameFinder}
   */
  String getDescription();
}
