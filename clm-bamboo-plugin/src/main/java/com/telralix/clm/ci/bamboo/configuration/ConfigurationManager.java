package com.telralix.clm.ci.bamboo.configuration;

import com.telralix.insight.client.utils.HttpClientUtils;

import java.util.Map;

/**
 * Reads and writes the Nexus IQ Server connection settings, instance id and user agent used by the
 * plugin.
 */
public interface ConfigurationManager {

    /**
     * Every settings key shares this prefix, so SERVER_CONFIG_KEY is
     * "com.telralix.clm.server_config".
     */
    String KEY_PREFIX = "com.telralix.clm";

    String INSTANCE_ID_CONFIG_KEY = KEY_PREFIX + ".clm_instance_id";
    String SERVER_CONFIG_KEY = KEY_PREFIX + ".server_config";
    String USER_AGENT_KEY = KEY_PREFIX + ".user_agent";

    /**
     * Keys inside the server configuration map. In a task runtime context they carry the
     * SERVER_CONFIG_KEY + ":" prefix added by ClmPreJobAction, so readers there must pass that
     * prefix to buildConfiguration.
     */
    String URL = "url";
    String USERNAME = "username";
    String PASSWORD = "password";
    String PKI_AUTHENTICATION = "pkiAuthentication";

    /**
     * Gets the instance id
     *
     * @return the instance id
     */
    String getInstanceId();

    /**
     * Gets the Nexus IQ server url
     *
     * @return the Nexus IQ server url
     */
    String getClmServerUrl();

    /**
     * Gets the Nexus IQ server username
     *
     * @return the Nexus IQ server username
     */
    String getUsername();

    /**
     * Gets the Nexus IQ password
     *
     * @return the Nexus IQ password
     */
    String getPassword();

    /**
     * Returns the use pki authentication option
     *
     * @return the pki authentication option
     */
    boolean isPkiAuthentication();

    /**
     * Builds the client configuration based on the configured settings
     *
     * @return the client configuration
     */
    HttpClientUtils.Configuration getClientConfiguration();

    /**
     * Gets the Nexus IQ server configuration map
     *
     * @return the Nexus IQ server configuration map
     */
    Map<String, String> getClmServerConfigurationMap();

    /**
     * Stores relevant items from the passed client configuration in plugin settings
     *
     * @param configuration the client configuration to store
     * @param pkiAuthentication set to true if PKI authentication should be enabled
     */
    void storeClientConfiguration(HttpClientUtils.Configuration configuration, boolean pkiAuthentication);

    /**
     * Removes the client configuration from plugin settings
     */
    void removeClientConfiguration();

    /**
     * Gets the user agent
     *
     * @return the user agent
     */
    String getUserAgent();

}
