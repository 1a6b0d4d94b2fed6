package com.telralix.nexus.git.utils.repository;

import java.util.Optional;

/**
 * Identifies the URL of the source repository a build is of.
 */
public interface RepositoryUrlFinder
{
  /**
   * @return the repository URL, if the strategy found one.
   */
  Optional<String> tryGetRepositoryUrl();
}
