/*
 * A single shared manager holds the server connection settings and builds one REST client on
 * demand. The server URL and the PKI, gzip and persist-credentials flags live in plugin
 * preferences reached through Activator. The username and password live in fields and can be
 * mirrored in Eclipse secure storage. A per-install instance ID lives in Java user preferences.
 * The setServer methods write these settings and close the client when anything changed, so the
 * next getClient call rebuilds it from the new values. A proxy listener re-applies proxy settings
 * to the live client, and user interaction counts gather in a map that telemetry sends and then
 * resets.
 */
package com.telralix.insight.ide.eclipse.internal.rest;

import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.IDependencyConstants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.util.EncodingUtils;
import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.LoggerFactory;

public class InsightClientManager
{

    private static final String PREF_SERVER_URL = "SERVER_URL";

    private static final String PREF_SERVER_PERSIST_CREDENTIALS = "server.persistCredentials";

    private static final String PREF_PKI_AUTHENTICATION = "server.pkiAuthentication";

    private static final String SERVER_AUTH_PREF_PATH = "com.telralix.clm.server.auth";

    private static final String PREF_SERVER_GZIP = "server.gzip";

    private static final String KEY_USERNAME = "username";

    private static final String KEY_PASSWORD = "password";

    private static final String PREF_NODE = "/com/telralix/integrations";

    private static final String PREF_KEY = "Client-Instance-Id";

    /**
     * Shared instance, read and written only under the class lock of the synchronized static
     * accessors.
     */
    private static InsightClientManager instance;

    private final String instanceId;

    /**
     * Built lazily by getClient and set back to null by closeClient.
     */
    private InsightClient insightClient;

    private IProxyChangeListener proxyListener;

    /**
     * An empty string means no credentials; setCredentials turns a null argument into an empty
     * string.
     */
    private String username = "";

    private String password = "";

    /**
     * Holds one counter per UserInteraction constant once resetUserInteractionCounts has run; a
     * reset swaps in fresh AtomicInteger objects instead of zeroing the old ones.
     */
    private final Map<UserInteraction, AtomicInteger> userInteractionCountMap = new HashMap<UserInteraction, AtomicInteger>();

    private InsightClientManager()
    {
        // A local variable is used because the final field may be assigned only once, after either
        // the try or the catch path has chosen a value.
        String instanceId;
        try
        {
            Preferences prefs = Preferences.userRoot().node(PREF_NODE);
            instanceId = prefs.get(PREF_KEY, null);
            if (instanceId == null)
            {
                // Gives 32 hex characters; storing the value keeps the same ID across restarts.
                instanceId = UUID.randomUUID().toString().replace("-", "");
                prefs.put(PREF_KEY, instanceId);
            }
        }
        catch (Exception e)
        {
            // When preferences cannot be read, every such install reports this same fallback ID.
            instanceId = "error";
            StatusManager.getManager().handle(
                new Status(Status.WARNING, "com.telralix.clm.ide.eclipse", "Could not read instance ID", e));
        }
        this.instanceId = instanceId;
        // The persist flag defaults to true; when it is off, the fields stay empty until a
        // setServer method fills them.
        if (isPersistCredentials())
        {
            try
            {
                loadSecurePreferences();
            }
            catch (StorageException e)
            {
                StatusManager.getManager().handle(
                    new Status(Status.ERROR, "com.telralix.clm.ide.eclipse",
                        "Could not read credentials for Nexus IQ Server", e));
            }
        }
        // Must run here, because shouldSendUiTelemetry calls intValue on every entry and would hit
        // null on a missing key.
        resetUserInteractionCounts();
    }

    public synchronized static InsightClientManager getInstance()
    {
        if (instance == null)
        {
            instance = new InsightClientManager();
        }
        return instance;
    }

    /**
     * Replaces the shared instance; passing null makes the next getInstance build a fresh one.
     */
    public synchronized static void setInstance(InsightClientManager instance)
    {
        InsightClientManager.instance = instance;
    }

    public Map<UserInteraction, AtomicInteger> getUserInteractionCountMap()
    {
        return userInteractionCountMap;
    }

    /**
     * Both references are cleared so that getClient builds a new client and registers a new
     * listener.
     */
    public synchronized void closeClient()
    {
        if (proxyListener != null)
        {
            Activator.getProxyService().removeProxyChangeListener(proxyListener);
            proxyListener = null;
        }
        if (insightClient != null)
        {
            insightClient.close();
            insightClient = null;
        }
    }

    /**
     * Settings are read only when the client is built, so later preference changes reach it only
     * after closeClient.
     */
    public synchronized RestClient getClient()
    {
        if (insightClient == null)
        {
            insightClient = new InsightClient();
            insightClient.setUserAgent(IDependencyConstants.USER_AGENT).setInstanceId(instanceId).setGzip(
                isGzipEnabled()).setCredentials(getUsername(), getPassword());
            // Runs after insightClient is assigned, because setProxy does nothing while the field
            // is null.
            setProxy();
            IProxyService proxyService = Activator.getProxyService();
            if (proxyService != null)
            {
                proxyListener = new IProxyChangeListener()
                {
                    public void proxyInfoChanged(IProxyChangeEvent event)
                    {
                        setProxy();
                    }
                };
                proxyService.addProxyChangeListener(proxyListener);
            }
            else
            {
                LoggerFactory.getLogger(InsightClientManager.class).warn(
                    "Proxy Service not available, network connections cannot be proxied!");
            }
        }
        return insightClient;
    }

    /**
     * Builds a new ordered map on each call. For example, username u and password p give "u:p",
     * which encodes to "Basic dTpw". Under PKI authentication no Authorization header is added.
     */
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("User-Agent", IDependencyConstants.USER_AGENT);
        headers.put("X-CLM-Client-User-Agent", IDependencyConstants.USER_AGENT);
        if (!this.isPkiAuthentication())
        {
            String credentials = this.getUsername() + ':' + this.getPassword();
            credentials = Base64.encodeBase64String(EncodingUtils.getBytes(credentials, "UTF-8"));
            headers.put("Authorization", "Basic " + credentials);
        }
        return headers;
    }

    private void setProxy()
    {
        if (insightClient == null)
        {
            return;
        }
        try
        {
            IProxyData proxy = getProxy(new URI(getServerUrl()));
            if (proxy != null)
            {
                insightClient.setProxy(proxy.getHost(), proxy.getPort(), proxy.getUserId(), proxy.getPassword());
            }
            else
            {
                // Clears any proxy set earlier when none applies to the server URL.
                insightClient.setProxy(null, 0, null, null);
            }
        }
        catch (URISyntaxException e)
        {
            // A malformed server URL leaves the client with no proxy and only reports a warning.
            insightClient.setProxy(null, 0, null, null);
            StatusManager.getManager().handle(
                new Status(Status.WARNING, "com.telralix.clm.ide.eclipse",
                    "Could not select proxy for Sonatype Nexus IQ Server", e));
        }
    }

    /**
     * Returns null when the proxy service is absent or proxies are disabled. With a single match,
     * that match is returned. With several, the first whose type equals the URI scheme, ignoring
     * case, wins: scheme https matches type HTTPS. If none matches, the first proxy is returned.
     */
    private static IProxyData getProxy(URI uri)
    {
        IProxyService proxyService = Activator.getProxyService();
        if (proxyService != null && proxyService.isProxiesEnabled())
        {
            IProxyData[] proxies = proxyService.select(uri);
            if (proxies.length > 0)
            {
                if (proxies.length == 1)
                {
                    return proxies[0];
                }
                String protocol = uri.getScheme();
                for (IProxyData proxy : proxies)
                {
                    if (protocol.equalsIgnoreCase(proxy.getType()))
                    {
                        return proxy;
                    }
                }
                return proxies[0];
            }
        }
        return null;
    }

    public boolean setServerWithBasicAuthentication(String url, String username, String password,
                                                    boolean persistCredentials)
    {
        boolean changed = false;
        // The |= operator still calls each setter after an earlier one has reported a change, so
        // every setting gets written.
        changed |= setServerUrl(url);
        changed |= setPkiAuthentication(false);
        changed |= setCredentials(username, password, persistCredentials);
        // The persist flag is written on every call and never counts as a change.
        Activator.setBooleanPreference(PREF_SERVER_PERSIST_CREDENTIALS, persistCredentials);
        if (changed)
        {
            this.closeClient();
        }
        return changed;
    }

    public boolean setServerWithPkiAuthentication(String url)
    {
        boolean changed = setServerUrl(url);
        changed |= setPkiAuthentication(true);
        // The fields are cleared before setCredentials runs, so it finds nothing to change and
        // only removes the stored secure node. Its result is ignored, so only the URL or the PKI
        // flag can trigger closeClient.
        username = "";
        password = "";
        Activator.setBooleanPreference(PREF_SERVER_PERSIST_CREDENTIALS, false);
        setCredentials(username, password, false);
        if (changed)
        {
            this.closeClient();
        }
        return changed;
    }

    private boolean setServerUrl(String url)
    {
        if (!getServerUrl().equals(url))
        {
            Activator.setStringPreference(PREF_SERVER_URL, url);
            // Runs after the new URL is written, so the proxy is chosen for the new server.
            setProxy();
            return true;
        }
        return false;
    }

    private boolean setPkiAuthentication(boolean pkiAuthentication)
    {
        if (isPkiAuthentication() != pkiAuthentication)
        {
            Activator.setBooleanPreference(PREF_PKI_AUTHENTICATION, pkiAuthentication);
            return true;
        }
        return false;
    }

    /**
     * Returns true if either value differs. Secure storage is written or removed on every call,
     * even when nothing changed.
     */
    private boolean setCredentials(String username, String password, boolean persist)
    {
        boolean changed = false;
        if (username == null)
        {
            username = "";
        }
        if (!getUsername().equals(username))
        {
            this.username = username;
            changed = true;
        }
        if (password == null)
        {
            password = "";
        }
        if (!getPassword().equals(password))
        {
            this.password = password;
            changed = true;
        }
        if (!persist)
        {
            removeSecurePreferences();
        }
        else
        {
            setSecurePreferences(username, password);
        }
        return changed;
    }

    private ISecurePreferences getSecurePreferences(boolean createIfMissing)
    {
        ISecurePreferences rootNode = SecurePreferencesFactory.getDefault();
        // Without createIfMissing, a missing node yields null, so reading and removal never create
        // an empty node.
        if (!createIfMissing && !rootNode.nodeExists(SERVER_AUTH_PREF_PATH))
        {
            return null;
        }
        return rootNode.node(SERVER_AUTH_PREF_PATH);
    }

    private void setSecurePreferences(String username, String password)
    {
        try
        {
            ISecurePreferences authNode = getSecurePreferences(true);
            // The true argument asks secure storage to encrypt each value, and flush then writes
            // it out.
            authNode.put(KEY_USERNAME, username, true);
            authNode.put(KEY_PASSWORD, password, true);
            authNode.flush();
        }
        catch (StorageException e)
        {
            // Storage and I/O failures are rethrown unchecked, so the setServer call fails.
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

    }

    private void loadSecurePreferences()
        throws StorageException
    {
        ISecurePreferences authNode = getSecurePreferences(false);
        if (authNode != null)
        {
            // A missing node leaves the fields as they were; a missing key reads as an empty
            // string.
            username = authNode.get(KEY_USERNAME, "");
            password = authNode.get(KEY_PASSWORD, "");
        }
    }

    private void removeSecurePreferences()
    {
        ISecurePreferences authNode = getSecurePreferences(false);
        if (authNode != null)
        {
            authNode.removeNode();
            try
            {
                authNode.flush();
            }
            catch (IOException e)
            {
                // A failed flush is only reported; the node has already been removed from memory.
                StatusManager.getManager().handle(
                    new Status(Status.WARNING, "com.telralix.clm.ide.eclipse",
                        "Could not flush removal of credentials to persistent storage", e));
            }
        }
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public String getServerUrl()
    {
        String toRet = Activator.getStringPreference(PREF_SERVER_URL, "");
        if (!toRet.isEmpty() && !toRet.endsWith("/"))
        {
            toRet += '/';
        }
        return toRet;
    }

    public boolean isPersistCredentials()
    {
        // Defaults to true, so credentials are loaded at startup unless this flag has been turned
        // off.
        return Activator.getBooleanPreference(PREF_SERVER_PERSIST_CREDENTIALS, true);
    }

    public boolean isPkiAuthentication()
    {
        return Activator.getBooleanPreference(PREF_PKI_AUTHENTICATION, false);
    }

    private boolean isGzipEnabled()
    {
        return Activator.getBooleanPreference(PREF_SERVER_GZIP, true);
    }

    public String getID()
    {
        return instanceId;
    }

    /**
     * Sends only when some counter is positive and then starts new counters. If the send throws,
     * the reset is skipped and the counts are kept.
     */
    public void sendUserInteractionTelemetry()
    {
        if (shouldSendUiTelemetry())
        {
            getClient().sendUserInteractionTelemetry(userInteractionCountMap);
            resetUserInteractionCounts();
        }
    }

    private boolean shouldSendUiTelemetry()
    {
        // Stops at the first positive counter; all zeros mean there is nothing to send.
        for (UserInteraction value : UserInteraction.values())
        {
            if (userInteractionCountMap.get(value).intValue() > 0)
            {
                return true;
            }
        }
        return false;
    }

    private void resetUserInteractionCounts()
    {
        for (UserInteraction value : UserInteraction.values())
        {
            userInteractionCountMap.put(value, new AtomicInteger(0));
        }
    }
}
