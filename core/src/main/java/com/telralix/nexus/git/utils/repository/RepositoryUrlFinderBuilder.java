package com.telralix.nexus.git.utils.repository;

import com.telralix.nexus.git.utils.Environment;
import com.telralix.nexus.git.utils.common.BaseJGitFinder;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.jgit.lib.Repository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder for a {@link RepositoryUrlFinder}; the strategies are tried in the order they are added,
 * and the first that finds a URL wins.
 */
public class RepositoryUrlFinderBuilder
{
  private final Environment environment = new Environment();

  private final List<RepositoryUrlFinder> finders = new LinkedList<>();

  /**
   * Adds an environment variable lookup via the variables CI servers set (GIT_URL, CI_PROJECT_URL).
   */
  public RepositoryUrlFinderBuilder withEnvironmentVariableDefault() {
    finders.add(() -> Stream.of(Environment.JenkinsCI.REPOSITORY_URL_ENV_VARIABLE,
            Environment.GitLabCI.REPOSITORY_URL_ENV_VARIABLE)
        .map(environment::getVariable)
        .filter(url -> url != null && !url.trim().isEmpty())
        .findFirst());
    return this;
  }

  /**
   * Adds a git lookup of the origin remote of the repository around the current working directory.
   */
  public RepositoryUrlFinderBuilder withGitRepo() {
    finders.add(new JGitRepositoryUrlFinder());
    return this;
  }

  public RepositoryUrlFinder build() {
    final List<RepositoryUrlFinder> strategies = List.copyOf(finders);
    return () -> {
      for (final RepositoryUrlFinder strategy : strategies) {
        final Optional<String> url = strategy.tryGetRepositoryUrl();
        if (url.isPresent()) {
          return url;
        }
      }
      return Optional.empty();
    };
  }

  private static class JGitRepositoryUrlFinder
      extends BaseJGitFinder
      implements RepositoryUrlFinder
  {
    private static final Logger log = LoggerFactory.getLogger(JGitRepositoryUrlFinder.class);

    @Override
    public Optional<String> tryGetRepositoryUrl() {
      try (Repository repository = getJGitRepository(null)) {
        return Optional.ofNullable(repository.getConfig().getString("remote", "origin", "url"));
      }
      catch (Exception e) {
        log.debug("Failed to fetch repository URL", e);
        return Optional.empty();
      }
    }
  }
}
