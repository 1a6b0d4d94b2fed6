package com.telralix.nexus.git.utils.branch;

import com.telralix.nexus.git.utils.Environment;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * A builder for a {@link BranchNameFinder}
 */
public class BranchNameFinderBuilder {

  /**
   * This one instance is shared by every environment-variable finder this builder creates, and
   * withEnvironmentOverride adds to it.
   */
  final Environment environment = new Environment();
  /**
   * The order of the with* calls is the order in which the strategies are tried.
   */
  final List<BranchNameFinder> finders = new LinkedList<>();

  String fallback;

  Logger logger;

  /**
   * Adds an environment variable lookup via GIT_BRANCH.
   * Will strip any reference to the remote it was attached to.
   */
  public BranchNameFinderBuilder withEnvironmentVariableDefault() {
    finders.add(new EnvironmentVariableBranchNameFinder(environment));
    return this;
  }

  /**
   * Adds an environment variable lookup via another name.
   * This is an exact match with no attempts to process any portion of the value.
   */
  public BranchNameFinderBuilder withEnvironmentVariableNamed(String variableName) {
    finders.add(new EnvironmentVariableBranchNameFinder(environment, variableName));
    return this;
  }

  /**
   * Adds a git lookup via .git in the current working directory.
   * Will allow for the value of the {@code HEAD} file of a git repository be used as the branch name.
   */
  public BranchNameFinderBuilder withGitRepo() {
    finders.add(new JGitBranchNameFinder());
    return this;
  }

  /**
   * Adds a git lookup at a specific directory.
   * Will allow for the value of the {@code HEAD} file of a git repository be used as the branch name.
   */
  public BranchNameFinderBuilder withGitRepoAtPath(String path) {
    finders.add(new JGitBranchNameFinder(path));
    return this;
  }

  /**
   * A fallback branch name to be used if automatic strategies fail.
   */
  public BranchNameFinderBuilder withFallback(String fallbackBranchName) {
    this.fallback = fallbackBranchName;
    return this;
  }

  /**
   * @return if no fallback is set and only one strategy is registered,
   *         it will attempt to directly use it to perform branch detection.
   */
  public BranchNameFinder build() {
    // A null, empty or whitespace fallback counts as none here, and the lone finder is returned
    // unwrapped, so a logger set via withLogger is not used. With more finders, the fallback is
    // passed on as given, so an empty fallback yields Optional.of("").
    if (StringUtils.isBlank(fallback) && finders.size() == 1) {
      return finders.get(0);
    }
    // With no finders at all, this builds an aggregate that yields only the fallback.
    return new AggregateBranchNameFinder(fallback, logger, finders.toArray(new BranchNameFinder[]{}));
  }

  public BranchNameFinderBuilder withEnvironmentOverride(Map<String, String> environmentOverride) {
    environment.addEnvironmentOverrides(environmentOverride);
    return this;
  }

  public BranchNameFinderBuilder withLogger(Logger logger) {
    this.logger = logger;
    return this;
  }
}
