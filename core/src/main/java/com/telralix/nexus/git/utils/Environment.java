/*
 * Looks up environment variables, letting per-instance overrides take precedence over the process
 * environment, and names the variables that three CI systems use for commit hash and branch name
 * and, for two of them, repository URL.
 */
package com.telralix.nexus.git.utils;

import java.util.HashMap;
import java.util.Map;

public class Environment
{
  /**
   * Filled only through addEnvironmentOverrides; a later call overwrites keys set by an earlier
   * one.
   */
  private final Map<String, String> environmentOverride = new HashMap<>();

  public String getVariable(String envVariable) {
    // An override wins even when its value is null, because HashMap.getOrDefault returns a stored
    // null; System.getenv is still evaluated on every call.
    return environmentOverride.getOrDefault(envVariable, System.getenv(envVariable));
  }

  public void addEnvironmentOverrides(Map<String, String> environment) {
    // A null map is ignored and leaves existing overrides in place.
    if (environment != null) {
      environmentOverride.putAll(environment);
    }
  }

  public static class JenkinsCI {
    public static final String COMMIT_HASH_ENV_VARIABLE = "GIT_COMMIT";

    public static final String REPOSITORY_URL_ENV_VARIABLE = "GIT_URL";

    public static final String BRANCH_NAME_ENV_VARIABLE = "GIT_BRANCH";

    private JenkinsCI() {
    }
  }

  public static class GitLabCI {
    public static final String COMMIT_HASH_ENV_VARIABLE = "CI_COMMIT_SHA";

    public static final String REPOSITORY_URL_ENV_VARIABLE = "CI_PROJECT_URL";

    public static final String BRANCH_NAME_ENV_VARIABLE = "CI_COMMIT_REF_NAME";

    private GitLabCI() {
    }
  }

  public static class AzureDevOpsCI {
    public static final String COMMIT_HASH_ENV_VARIABLE_AUTO_TRIGGER = "SYSTEM_PULLREQUEST_SOURCECOMMITID";
    
    public static final String COMMIT_HASH_ENV_VARIABLE_MANUAL_TRIGGER = "BUILD_SOURCEVERSION";

    public static final String BRANCH_NAME_ENV_VARIABLE = "BUILD_SOURCEBRANCHNAME";

    private AzureDevOpsCI() {
    }
  }
}
