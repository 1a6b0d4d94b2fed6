/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.credentials;

import java.util.Map;

/**
 * Shared credentials: a name and their settings (e.g. "username", "password").
 */
public interface CredentialsData
{
  String getName();

  Map<String, String> getConfiguration();
}
