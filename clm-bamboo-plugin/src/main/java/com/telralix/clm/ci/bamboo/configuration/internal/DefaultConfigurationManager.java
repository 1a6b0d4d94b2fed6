/*
 * Keeps the server connection settings in Bamboo's global plugin settings as one string map under
 * SERVER_CONFIG_KEY. It reads them back for the individual getters and for building an HTTP client
 * configuration through ConfigurationUtils. The settings object is fetched lazily on first use and
 * then reused. A per-installation id is generated and persisted on first request, and the user
 * agent string is computed once and cached across instances.
 */
package com.telralix.clm.ci.bamboo.configuration.internal;

import com.atlassian.bamboo.util.BuildUtils;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.telralix.clm.ci.bamboo.configuration.ConfigurationManager;
import com.telralix.insight.client.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class DefaultConfigurationManager implements ConfigurationManager {

    private final PluginSettingsFactory pluginSettingsFactory;
    private final PluginAccessor pluginAccessor;

    /**
     * Static, so the first instance to build the string fixes it for every other instance in the
     * same class loader.
     */
    private static String userAgent;

    private PluginSettings pluginSettings;

    public DefaultConfigurationManager(final PluginSettingsFactory pluginSettingsFactory,
                                       final PluginAccessor pluginAccessor) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public String getInstanceId() {
        String instanceId;
        try {
            // A read failure is treated like a missing value, so a new id is generated and written
            // over it.
            instanceId = (String)getPluginSettings().get(INSTANCE_ID_CONFIG_KEY);
        } catch (Exception e) {
            instanceId = null;
        }
        if (instanceId == null) {
            // Removing the hyphens leaves a 32-character hex string.
            instanceId = UUID.randomUUID().toString().replace("-", "");
            getPluginSettings().put(INSTANCE_ID_CONFIG_KEY, instanceId);
        }
        return instanceId;
    }

    @Override
    public String getClmServerUrl() {
        final Map<String, String> confMap = getClmServerConfigurationMap();
        // Returns null when no server configuration has been stored.
        return confMap == null ? null : confMap.get(URL);
    }

    @Override
    public boolean isPkiAuthentication() {
        final Map<String, String> confMap = getClmServerConfigurationMap();
        String pkiAuthString = confMap == null ? null : confMap.get(PKI_AUTHENTICATION);
        // parseBoolean gives false for null, so an unconfigured server reports no PKI.
        return Boolean.parseBoolean(pkiAuthString);
    }

    @Override
    public String getUsername() {
        final Map<String, String> confMap = getClmServerConfigurationMap();
        return confMap == null ? null : confMap.get(USERNAME);
    }

    @Override
    public String getPassword() {
        final Map<String, String> confMap = getClmServerConfigurationMap();
        return confMap == null ? null : confMap.get(PASSWORD);
    }

    @Override
    public HttpClientUtils.Configuration getClientConfiguration() {
        // Keys are read without a prefix, matching how storeClientConfiguration writes them.
        return ConfigurationUtils.buildConfiguration(getClmServerConfigurationMap(), getUserAgent());
    }

    @Override
    public Map<String,String> getClmServerConfigurationMap() {
        return (Map)getPluginSettings().get(SERVER_CONFIG_KEY);
    }

    @Override
    public void storeClientConfiguration(HttpClientUtils.Configuration configuration, boolean pkiAuthentication) {
        // A null configuration, or one without a URL, clears the stored settings instead of saving
        // a partial entry.
        if (configuration == null || configuration.getServerUrl() == null) {
            removeClientConfiguration();
        } else {
            final PluginSettings settings = getPluginSettings();

            Map<String, String> serverConfig = new HashMap<String, String>();

            serverConfig.put(URL, StringUtils.stripEnd(configuration.getServerUrl(), "/"));
            serverConfig.put(PKI_AUTHENTICATION, Boolean.toString(pkiAuthentication));
            if (configuration.getServerAuth() != null) {
                if (pkiAuthentication) {
                    // The throw comes before settings.put, so the previously stored configuration
                    // is left unchanged.
                    throw new IllegalArgumentException("serverAuth must not be provided when pkiAuthentication is true");
                }
                serverConfig.put(USERNAME, configuration.getServerAuth().getUsername());
                serverConfig.put(PASSWORD, new String(configuration.getServerAuth().getPassword()));
            }

            // The whole map is replaced, so fields absent from this call, such as old credentials,
            // are dropped.
            settings.put(SERVER_CONFIG_KEY, serverConfig);
        }
    }

    @Override
    public void removeClientConfiguration() {
        getPluginSettings().remove(SERVER_CONFIG_KEY);
    }

    private PluginSettings getPluginSettings() {
        // Global settings are shared across the Bamboo instance, not scoped to a project or plan.
        if (pluginSettings == null) {
            pluginSettings = pluginSettingsFactory.createGlobalSettings();
        }

        return pluginSettings;
    }

    @Override
    public String getUserAgent() {
        if (userAgent == null) {
            userAgent = String.format("%s/%s (Java %s; %s %s; Bamboo %s)",
                    "Sonatype_CLM_CI_Bamboo",
                    getPluginVersion(),
                    System.getProperty("java.version"),
                    System.getProperty("os.name"),
                    System.getProperty("os.version"),
                    BuildUtils.getCurrentVersion());
        }

        return userAgent;
    }

    private String getPluginVersion() {
        // Looks up this plugin by its key; the version becomes part of the user agent.
        final Plugin plugin = pluginAccessor.getPlugin("com.telralix.clm.ci.bamboo");
        return plugin.getPluginInformation().getVersion();
    }
}
