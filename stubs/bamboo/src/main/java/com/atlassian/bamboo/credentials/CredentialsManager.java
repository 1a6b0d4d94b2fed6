/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.credentials;

public interface CredentialsManager
{
  /**
   * The global shared credentials of that name, or null.
   */
  CredentialsData getCredentialsByName(String name);

  Iterable<CredentialsData> getProjectCredentials(long projectId);
}
