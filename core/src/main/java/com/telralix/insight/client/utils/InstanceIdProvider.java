/*
 * Returns an id for this client install, checking three sources in order: a preferred id set by
 * `setPreferredInstanceId`, then a UUID derived from two environment variables, then a random id
 * kept in the user's Java preferences. Only the third source writes anything, and only on its
 * first use.
 */
package com.telralix.insight.client.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide the user-specific installation id
 *
 */
public final class InstanceIdProvider
{
  private static final Logger log = LoggerFactory.getLogger(InstanceIdProvider.class);

  static final String PREF_NODE = "/com/telralix/integrations";

  static final String PREF_KEY = "Client-Instance-Id";

  /**
   * When non-null, this overrides both other sources; setting it back to null makes
   * `getInstanceId` fall back to them again.
   */
  private static String PREFERRED_INSTANCE_ID = null;

  private InstanceIdProvider() {
    // empty
  }

  public static void setPreferredInstanceId(String preferredInstanceId) {
    InstanceIdProvider.PREFERRED_INSTANCE_ID = preferredInstanceId;
  }

  public static String getInstanceId() {
    if (PREFERRED_INSTANCE_ID != null) {
      return PREFERRED_INSTANCE_ID;
    }

    // Both variables must be set. The id is name-based, so the same pair of values gives the same
    // id on every run and machine, and nothing is stored. With hyphens removed it is 32 hex
    // characters.
    if (System.getenv("CI_SERVER_FQDN") != null && System.getenv("CI_PROJECT_ROOT_NAMESPACE") != null) {
      byte[] seed = System.getenv("CI_SERVER_FQDN").concat(System.getenv("CI_PROJECT_ROOT_NAMESPACE"))
          .getBytes(StandardCharsets.UTF_8);
      return UUID.nameUUIDFromBytes(seed).toString().replace("-", "");
    }
    else {
      String instanceId = null;
      try {
        Preferences preferences = Preferences.userRoot().node(PREF_NODE);
        instanceId = preferences.get(PREF_KEY, null);

        // Only the first call for a user creates and stores an id; later calls and later runs read
        // the stored one.
        if (instanceId == null) {
          instanceId = UUID.randomUUID().toString().replace("-", "");
          preferences.put(PREF_KEY, instanceId);
        }
      }
      catch (Exception e) {
        log.error("Failed to load instance-id", e);
        // Any exception from the preferences store gives the literal "error", so callers always
        // get a non-null value.
        instanceId = "error";
      }

      return instanceId;
    }
  }
}
