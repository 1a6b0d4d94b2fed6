package com.telralix.nexus.git.utils.commit;

import java.util.Optional;

/**
 * Identifies the commit a build is of.
 */
public interface CommitHashFinder
{
  /**
   * @return the commit hash, if the strategy found one.
   */
  Optional<String> tryGetCommitHash();
}
