/*
 * Converts a flat map of stored server settings into an HTTP client configuration. Once a
 * configuration is built, the URL is copied with trailing slashes removed. Username and password
 * are attached only when a username key exists and PKI is not enabled. The caller's user agent is
 * set last.
 */
package com.telralix.clm.ci.bamboo.configuration.internal;

import com.telralix.clm.ci.bamboo.configuration.ConfigurationManager;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;

import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationUtils {

    /**
     * Builds a configuration instance from the specified map
     *
     * @param serverConfig the server configuration map
     * @return the configuration
     */
    @Nullable
    public static HttpClientUtils.Configuration buildConfiguration(@Nullable final Map<String, String> serverConfig, final String userAgent) {
       // Delegates with no prefix, so keys are read exactly as DefaultConfigurationManager stores
       // them.
       return buildConfiguration(serverConfig, userAgent, null);
    }

    /**
     * keyPrefix is put in front of every lookup, e.g. "com.telralix.clm.server_config:" + "url";
     * null means the keys are used as they are.
     */
    @Nullable
    public static HttpClientUtils.Configuration buildConfiguration(@Nullable final Map<String, String> serverConfig, final String userAgent, @Nullable String keyPrefix) {
        // An absent or empty map yields null rather than a configuration with no URL.
        if (serverConfig == null || serverConfig.isEmpty()) {
            return null;
        }

        if (keyPrefix == null) {
            keyPrefix = "";
        }

        final HttpClientUtils.Configuration configuration = new HttpClientUtils.Configuration();

        configuration.setServerUrl(
                StringUtils.stripEnd(serverConfig.get(keyPrefix + ConfigurationManager.URL), "/"));

        // Boolean.valueOf accepts only a case-insensitive "true", so a missing PKI value still
        // allows password authentication.
        if (serverConfig.containsKey(keyPrefix + ConfigurationManager.USERNAME) &&
                !Boolean.valueOf(serverConfig.get(keyPrefix + ConfigurationManager.PKI_AUTHENTICATION))) {
            final SimpleAuthentication authentication = new SimpleAuthentication();
            authentication.setUsername(serverConfig.get(keyPrefix + ConfigurationManager.USERNAME));
            authentication.setPassword(serverConfig.get(keyPrefix + ConfigurationManager.PASSWORD));

            configuration.setServerAuth(authentication);
        }

        configuration.setUserAgent(userAgent);

        return configuration;
    }


}
