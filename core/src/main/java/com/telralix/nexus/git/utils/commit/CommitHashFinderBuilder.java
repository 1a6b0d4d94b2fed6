package com.telralix.nexus.git.utils.commit;

import com.telralix.nexus.git.utils.Environment;
import com.telralix.nexus.git.utils.common.BaseJGitFinder;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder for a {@link CommitHashFinder}; the strategies are tried in the order they are added,
 * and the first that finds a hash wins.
 */
public class CommitHashFinderBuilder
{
  private final Environment environment = new Environment();

  private final List<CommitHashFinder> finders = new LinkedList<>();

  private Logger logger;

  /**
   * Adds an environment variable lookup via another name.
   */
  public CommitHashFinderBuilder withEnvironmentVariableNamed(final String variableName) {
    finders.add(() -> Optional.ofNullable(environment.getVariable(variableName)));
    return this;
  }

  /**
   * Adds a git lookup of the HEAD commit of the repository whose git folder is at the path; a null
   * path means the repository around the current working directory.
   */
  public CommitHashFinderBuilder withGitRepoAtPath(final String path) {
    finders.add(new JGitCommitHashFinder(path));
    return this;
  }

  public CommitHashFinderBuilder withLogger(final Logger logger) {
    this.logger = logger;
    return this;
  }

  public CommitHashFinder build() {
    final Logger log = logger != null ? logger : LoggerFactory.getLogger(CommitHashFinderBuilder.class);
    final List<CommitHashFinder> strategies = List.copyOf(finders);
    return () -> {
      for (final CommitHashFinder strategy : strategies) {
        final Optional<String> hash = strategy.tryGetCommitHash();
        if (hash.isPresent()) {
          log.debug("Discovered commit hash {}", hash.get());
          return hash;
        }
      }
      return Optional.empty();
    };
  }

  private static class JGitCommitHashFinder
      extends BaseJGitFinder
      implements CommitHashFinder
  {
    private static final Logger log = LoggerFactory.getLogger(JGitCommitHashFinder.class);

    private final String repositoryPath;

    JGitCommitHashFinder(final String repositoryPath) {
      this.repositoryPath = repositoryPath;
    }

    @Override
    public Optional<String> tryGetCommitHash() {
      try (Repository repository = getJGitRepository(repositoryPath)) {
        final ObjectId head = repository.resolve("HEAD");
        return Optional.ofNullable(head).map(ObjectId::name);
      }
      catch (Exception e) {
        log.debug("Failed to fetch commit hash", e);
        return Optional.empty();
      }
    }
  }
}
