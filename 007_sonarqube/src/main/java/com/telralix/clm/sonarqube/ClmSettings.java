/*
 * Builds the HTTP client configuration for the CLM server from Sonar settings. getConfiguration
 * copies the server URI and the CLM login, then configureProxy asks the JVM's default
 * ProxySelector which proxy applies to that URI. If the first proxy returned is an HTTP proxy, its
 * host, port and any proxy login go into the configuration too.
 */
package com.telralix.clm.sonarqube;

import com.google.common.base.Objects;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.SimpleAuthentication;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.sonar.api.ServerExtension;
import org.sonar.api.config.Settings;

/**
 * Retrieve CLM settings from the Sonar settings.
 * 
 */
public class ClmSettings implements ServerExtension {
	/**
	 * Keys looked up in the Sonar settings; the value under CLM_CREDENTIALS is used as the CLM
	 * password.
	 */
	public static final String CLM_SERVER_URI = "clm.server.uri";
	public static final String CLM_USERNAME = "clm.username";
	public static final String CLM_CREDENTIALS = "clm.credentials";
	public static final String CLM_APP_ID = "clm.app.id";
	
	/**
	 * Proxy login keys, also read from the Sonar settings rather than from JVM system properties.
	 */
	private static final String PROXY_USERNAME = "http.proxyUser";
	private static final String PROXY_PASSWORD = "http.proxyPassword";

	/**
     * Real settings.
     */
    private final Settings settings;
    
    
    public ClmSettings(Settings settings){
        this.settings = settings;
    }
    
	public String getProperty(String key) {
		return settings.getString(key);
	}
	
	private String get(String key, String defaultValue) {
		return Objects.firstNonNull(settings.getString(key), defaultValue);
	}

	public HttpClientUtils.Configuration getConfiguration() {
		HttpClientUtils.Configuration configuration = new HttpClientUtils.Configuration();
		configuration.setServerUrl(getProperty(CLM_SERVER_URI));
		// The same URI serves as both the normal and the admin URL.
		configuration.setServerAdminUrl(getProperty(CLM_SERVER_URI));
		configuration.setServerAuth(getClmAuthentication());
		// Must run after setServerUrl, because configureProxy reads the server URL back from the
		// configuration.
		configureProxy(configuration);
		return configuration;
	}
	
	private SimpleAuthentication getClmAuthentication() {
		SimpleAuthentication authentication = new SimpleAuthentication();
		authentication.setUsername(getProperty(CLM_USERNAME));
		authentication.setPassword(getProperty(CLM_CREDENTIALS));
		return authentication;
	}

	/**
	 * Proxy fields stay unset if the URL is null, empty or unparsable, if no proxy is returned, or
	 * if the first proxy is DIRECT or SOCKS.
	 */
	private void configureProxy(HttpClientUtils.Configuration configuration) {
		try {
			String clmServer = configuration.getServerUrl();
			if (clmServer != null && clmServer.length() > 0) {
				List<Proxy> proxies = ProxySelector.getDefault().select(new URI(clmServer));
				if (!proxies.isEmpty()) {
					// Only the first proxy is considered; any others are ignored.
					Proxy proxy = proxies.get(0); 
					if (Proxy.Type.HTTP.equals(proxy.type())) {
						InetSocketAddress addr = (InetSocketAddress) proxy.address();
						configuration.setProxyHost(addr.getHostName());
						configuration.setProxyPort(addr.getPort());
						configuration.setProxyAuth(getProxyAuthentication());
					}
				}
			}
		} catch (URISyntaxException e) { }
	}
	
	private SimpleAuthentication getProxyAuthentication() {
		// Stays null, meaning no proxy login, when no proxy username key is set; the password may
		// still be null.
		SimpleAuthentication authentication = null;
		if (settings.hasKey(PROXY_USERNAME)) {
			authentication = new SimpleAuthentication();
			authentication.setUsername(settings.getString(PROXY_USERNAME));
			authentication.setPassword(settings.getString(PROXY_PASSWORD));
		}
		return authentication;
	}
}
