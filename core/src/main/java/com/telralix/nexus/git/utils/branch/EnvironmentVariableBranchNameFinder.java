package com.telralix.nexus.git.utils.branch;

import com.telralix.nexus.git.utils.Environment;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Attempts to use the environment to determine a branch name.
 * Useful in CI or CD contexts where an environment variable might be set to this information.
 */
public class EnvironmentVariableBranchNameFinder implements BranchNameFinder {

  private final Environment environment;
  static final String DEFAULT_ENV_VARIABLE = "GIT_BRANCH";
  private final String overwriteEnvironmentVariable;


  EnvironmentVariableBranchNameFinder(Environment environment) {
    this(environment, null);
  }

  EnvironmentVariableBranchNameFinder(Environment environment, String environmentVariableName) {
    this.environment = environment;
    this.overwriteEnvironmentVariable = environmentVariableName;
  }

  /**
   * NOTE: if a variable name is not explicitly set, this will strip the remotes prefix from the branch name.
   */
  @Override
  public Optional<String> getBranchName() {
    // A null or whitespace variable name means GIT_BRANCH is read and its remote prefix is
    // stripped.
    if (StringUtils.isBlank(this.overwriteEnvironmentVariable)) {
      Optional<String> branchName = Optional.ofNullable(environment.getVariable(DEFAULT_ENV_VARIABLE));
      return branchName.map(EnvironmentVariableBranchNameFinder::stripPrefix);
    }
    // A custom variable is returned verbatim, with no prefix stripping.
    return Optional.ofNullable(environment.getVariable(this.overwriteEnvironmentVariable));
  }

  @Override
  public String getDescription() {
    return "environment variable " + (StringUtils.isBlank(overwriteEnvironmentVariable)
        ? DEFAULT_ENV_VARIABLE
        : overwriteEnvironmentVariable
    );
  }

  private static String stripPrefix(String branchName) {
    // The lazy match removes only up to the first slash, e.g. origin/feature/x becomes feature/x.
    // A value with no slash is returned unchanged.
    return branchName.replaceFirst("^.*?/","");
  }
}
