/*
 * Wraps an Apache HttpClient for talking to an IQ server over REST. The fluent setters only record
 * settings and raise the reset flag, and getHttpClient lazily rebuilds the shared client from them
 * on the next request. Each request then gets its own HttpContext carrying preemptive basic auth,
 * credentials and a CSRF cookie whose value matches the X-CSRF-TOKEN header. handleResponse turns
 * the status and body into an exception, null, a raw string or a JSON-decoded object. The
 * telemetry methods pick an endpoint by comparing the cached server version string against fixed
 * thresholds.
 */
package com.telralix.insight.ide.eclipse.internal.rest;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.insight.ide.eclipse.internal.helpers.UserAgent;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsightClient
    implements Closeable, RestClient
{
    
    private static final Logger LOG = LoggerFactory.getLogger(InsightClient.class);
    /**
     * Thresholds are compared with String.compareTo, character by character: against a server
     * version "1.150", "1.145" differs first at index 3 ('4' < '5'), so the server counts as
     * on-or-after.
     */
    private static final String MINIMAL_IQ_VERSION_FOR_TELEMETRY_V2 = "1.145";
    private static final String MINIMAL_IQ_VERSION_FOR_UI_TELEMETRY = "1.178";

    /**
     * Built by getHttpClient whenever reset is set. It is null before first use and after close.
     */
    private CloseableHttpClient httpClient;

    private String userAgent;

    /**
     * Handed to the builder on each rebuild and also read by getDefaultHeaderMap. Adding to it
     * does not by itself raise reset.
     */
    private Set<Header> defaultHeaders = new HashSet<>();

    /**
     * Null when no username was given. It feeds both the client-wide credentials provider and the
     * per-request context used by execute and post.
     */
    private Credentials serverAuth;

    private HttpHost proxyHost;

    private Credentials proxyAuth;

    private int connectTimeout;

    private int requestTimeout;

    private boolean gzip;

    /**
     * Starts true so that the first getHttpClient call builds the client. Every setter that
     * affects the built client sets it again.
     */
    private boolean reset;
    
    /**
     * The same value is sent both as the X-CSRF-TOKEN header and as the CLM-CSRF-TOKEN cookie, so
     * the server can match the two.
     */
    private String csrfToken = "CSRF-ECLIPSE";

    /**
     * Empty means the version has not been fetched yet or the last fetch failed, so
     * getIQServerVersion retries on its next call.
     */
    private String iqVersion = "";

    private static final String COMPONENT_DETAILS_PATH = "rest/ide/componentDetails/application/";

    public InsightClient()
    {
        // Values are in milliseconds (20 s → 20000, 60 s → 60000) and become the connect and
        // socket timeouts of the RequestConfig.
        connectTimeout = (int) TimeUnit.SECONDS.toMillis(20);
        requestTimeout = (int) TimeUnit.SECONDS.toMillis(60);
        reset = true;
    }

    public synchronized InsightClient setCredentials(String username, String password)
    {
        // A blank or null username clears the server credentials, so a password given on its own
        // is dropped.
        if (username != null && username.trim().length() > 0)
        {
            serverAuth = new UsernamePasswordCredentials(username, password);
        }
        else
        {
            serverAuth = null;
        }

        reset = true;

        return this;
    }

    public synchronized InsightClient setProxy(String host, int port, String username, String password)
    {
        // A proxy is kept only with a non-blank host and a positive port; port 0, for example,
        // clears it.
        if (host != null && host.trim().length() > 0 && port > 0)
        {
            proxyHost = new HttpHost(host, port);
        }
        else
        {
            proxyHost = null;
        }

        // Proxy credentials are only stored when a proxy host exists, and a blank username clears
        // them.
        if (proxyHost != null && username != null && username.trim().length() > 0)
        {
            proxyAuth = new UsernamePasswordCredentials(username, password);
        }
        else
        {
            proxyAuth = null;
        }

        reset = true;

        return this;
    }

    public InsightClient setUserAgent(String tool, String version)
    {
        return setUserAgent(new UserAgent(tool, version).toString());
    }

    public synchronized InsightClient setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
        // Each call adds another header to the set; earlier user-agent headers are not removed.
        defaultHeaders.add(new BasicHeader("X-CLM-Client-User-Agent", userAgent));

        reset = true;

        return this;
    }

    public synchronized InsightClient setInstanceId(String instanceId)
    {
        // Unlike the other setters, this one does not raise reset.
        defaultHeaders.add(new BasicHeader("X-CLM-Client-Instance-Id", instanceId));

        return this;
    }

    public synchronized InsightClient setTimeouts(int connectTimeout, int requestTimeout)
    {
        this.connectTimeout = connectTimeout;
        this.requestTimeout = requestTimeout;

        reset = true;

        return this;
    }

    public synchronized InsightClient setGzip(boolean enabled)
    {
        // Read per request in setCsrfToken, so the client need not be rebuilt.
        gzip = enabled;

        return this;
    }

    /**
     * Returns the Apache HTTP client that is used by this wrapper, building it anew when the settings have changed.
     * 
     * @return The Apache HTTP client, never {@code null}.
     * @throws IllegalStateException If this instance has already been closed.
     */
    private synchronized HttpClient getHttpClient()
    {
        if (reset)
        {
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

            // The same preference order is used for the target server and for the proxy.
            List<String> authSchemes = Arrays.asList("basic", "digest", "ntlm");

            RequestConfig.Builder requestConfigBuilder =
                RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(requestTimeout)
                    .setTargetPreferredAuthSchemes(authSchemes).setProxyPreferredAuthSchemes(authSchemes);

            if (proxyHost != null)
            {
                requestConfigBuilder.setProxy(proxyHost);
                // Proxy credentials are scoped to the proxy's host and port only.
                setAuthentication(credentialsProvider, proxyHost, proxyAuth);
            }

            HttpClientBuilder clientBuilder = HttpClientBuilder.create();
            // useSystemProperties lets the builder also pick up the standard JVM networking system
            // properties.
            clientBuilder.setUserAgent(userAgent).setDefaultRequestConfig(requestConfigBuilder.build())
                .setDefaultCredentialsProvider(credentialsProvider).setDefaultHeaders(defaultHeaders)
                .useSystemProperties();

            // Server credentials go into the same provider object given to the builder, scoped to
            // any host and port.
            setAuthentication(credentialsProvider, null, serverAuth);

            httpClient = clientBuilder.build();

            reset = false;
        }
        else if (httpClient == null)
        {
            // Reached after close when no setter has raised reset since, so a closed client stays
            // unusable until reconfigured.
            throw new IllegalStateException("client has been closed");
        }

        return httpClient;
    }
    
    private static void setAuthentication(CredentialsProvider credsProvider, HttpHost host, Credentials auth)
    {
        if (auth == null)
        {
            return;
        }

        String username = auth.getUserPrincipal().getName();
        
        // An empty principal name falls back to the operating-system user name.
        if (username == null || username.length() <= 0) {
            username = System.getProperty("user.name");
        }
        
        // A null host means the credentials apply to any host and port.
        AuthScope authScope = new AuthScope(host != null ? host.getHostName() : AuthScope.ANY_HOST,
                                            host != null ? host.getPort() : AuthScope.ANY_PORT);

        // These basic credentials serve every scheme; the NTLM entry added below takes over only
        // for ntlm challenges.
        Credentials basicCredentials = new UsernamePasswordCredentials(username, auth.getPassword());
        
        credsProvider.setCredentials(authScope, basicCredentials);
      
        int backslash = username.indexOf('\\');

        String domain;

        if (backslash < 0)
        {
            domain = guessNtmlDomain();
        }
        else
        {
            domain = username.substring(0, backslash);
            username = username.substring(backslash + 1);
        }

        String workstation = guessNtlmWorkstation();

        // This scope is limited to the "ntlm" scheme, so NTLM challenges receive NTCredentials
        // carrying domain and workstation.
        authScope = new AuthScope(host != null ? host.getHostName() : AuthScope.ANY_HOST,
                                  host != null ? host.getPort() : AuthScope.ANY_PORT, AuthScope.ANY_REALM, "ntlm");

        Credentials ntlmCredentials = new NTCredentials(username, auth.getPassword(), workstation, domain);

        credsProvider.setCredentials(authScope, ntlmCredentials);
    }

    private static String guessNtmlDomain()
    {
        // Prefers the system property over the USERDOMAIN environment variable.
        return safeNtlmString(System.getProperty("http.auth.ntlm.domain"),
                              System.getenv("USERDOMAIN"));
    }

    private static String guessNtlmWorkstation()
    {
        // Stays null when the local host lookup fails, and safeNtlmString then skips it.
        String localHost = null;
        try
        {
            localHost = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            // ignored
        }

        // Fallback order is system property, then COMPUTERNAME, then the resolved local host name.
        return safeNtlmString(System.getProperty("http.auth.ntlm.host"),
                              System.getenv("COMPUTERNAME"),
                              localHost);
    }

    /**
     * Returns the first non-null argument, or "" when all are null. An empty string counts as
     * non-null, so ("", "X") gives "".
     */
    private static String safeNtlmString(String... strings)
    {
        for (String string : strings)
        {
            if (string != null)
            {
                return string;
            }
        }
        return "";
    }

    /**
     * Closes this REST client and releases any system resources associated with it. Repeated invocations of this
     * method on the same client have no effect.
     */
    @Override
    public synchronized void close()
    {
        if (httpClient != null)
        {
            try
            {
                httpClient.close();
            }
            catch (IOException e)
            {
                LOG.error("Ignoring exception while closing client.", e);
            }
            finally
            {
                // Nulling in finally makes later calls no-ops even if closing failed, and makes
                // getHttpClient throw unless reset is raised again.
                httpClient = null;
            }
        }
    }

    @Override
    public <T> T get(String url, Class<T> responseType)
        throws IOException, URISyntaxException
    {
        // toUri rejects relative URLs and URLs without a host before any request is built.
        HttpGet method = new HttpGet(toUri(url));
        return execute(method, responseType);
    }
    
    @Override
    public <T> T getPki(String url, Class<T> responseType)
        throws IOException, URISyntaxException
    {
        HttpGet method = new HttpGet(toUri(url));
        // A null credential yields a context with an empty credentials provider, so only the
        // preemptive basic scheme and the CSRF cookie are set.
        return execute(method, newHttpContext(method, null), responseType);
    }

    @Override
    public <T> T get(String url, String username, String password, Class<T> responseType)
        throws IOException, URISyntaxException
    {
        HttpGet method = new HttpGet(toUri(url));
        // These credentials apply to this call only. The proxy credentials are added alongside
        // them when a proxy is set.
        return execute(method, newHttpContext(method, new UsernamePasswordCredentials(username, password)), responseType);
    }

    @Override
    public <T> T post(String url, Object entity, Class<T> responseType)
        throws IOException, URISyntaxException
    {
        HttpPost method = new HttpPost(toUri(url));
        // The entity is serialized to JSON with JsonUtils and sent as application/json.
        method.setEntity(new StringEntity(JsonUtils.toJson(entity), ContentType.APPLICATION_JSON));
        return execute(method, responseType);
    }
    
    @Override
    public void post(String url, Object entity) throws IOException
    {
        // Unlike the typed post, the URL is not passed through toUri, and no response status is
        // examined, so server errors do not throw here.
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(JsonUtils.toJson(entity), ContentType.APPLICATION_JSON));
        execute(post, newHttpContext(post, serverAuth));
    }

    @Override
    public NamedComponentDetails getComponentDetails(String applicationPublicId, ComponentIdentifier componentIdentifier, String matchState, String hash, boolean proprietary)
            throws IOException, URISyntaxException
    {
        // Optional query parameters are appended only when non-blank, or true for proprietary. The
        // identifier travels as a JSON-encoded query value.
        UrlBuilder urlBuilder = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());
        urlBuilder.appendPath(COMPONENT_DETAILS_PATH)
                .appendSegment(applicationPublicId)
                .appendQueryParam("componentIdentifier", JsonUtils.toJson(componentIdentifier));

        if (StringUtils.isNotBlank(matchState)) {
            urlBuilder.appendQueryParam("matchState", matchState);
        }
        if (StringUtils.isNotBlank(hash)) {
            urlBuilder.appendQueryParam("hash", hash);
        }
        if (proprietary) {
            urlBuilder.appendQueryParam("proprietary", "true");
        }
        String url = urlBuilder.build();
        return get(url, NamedComponentDetails.class);
    }

    @Override
    public ComponentVersionInfo getComponentVersionInfo(String applicationPublicId, ComponentIdentifier componentIdentifier)
            throws IOException, URISyntaxException
    {
        UrlBuilder urlBuilder = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());
        // Same base path as getComponentDetails with an extra "allVersions" segment and only the
        // identifier parameter.
        String url = urlBuilder.appendPath(COMPONENT_DETAILS_PATH)
                .appendSegment(applicationPublicId)
                .appendSegment("allVersions")
                .appendQueryParam("componentIdentifier", JsonUtils.toJson(componentIdentifier))
                .build();
        return get(url, ComponentVersionInfo.class);
    }

    @Override
    public void sendTelemetry(Map<String, Integer> componentCounts, String applicationId, boolean isDarkThemeInUse)
    {
        // Any failure, including one during the version lookup, is logged as a warning and
        // swallowed.
        try
        {
            // Servers at or above the V2 threshold also receive the IDE theme; older ones get only
            // the bare counts map.
            if (isIqVersionOnOrAfter(MINIMAL_IQ_VERSION_FOR_TELEMETRY_V2))
            {
                sendTelemetryV2(componentCounts, applicationId, isDarkThemeInUse);
            }
            else
            {
                sendTelemetryV1(componentCounts, applicationId);
            }
        }
        catch (Exception e)
        {
            LOG.warn("Cannot send telemetry to IQ Server: {}", e.getMessage());
        }
    }

    private void sendTelemetryV2(Map<String, Integer> componentCounts, String applicationId, boolean isDarkThemeInUse)
        throws IOException
    {
        UrlBuilder uriBuilder = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());
        uriBuilder.appendPath("rest/ide/v2/telemetry/");
        uriBuilder.appendSegment(applicationId);
        String uri = uriBuilder.build();
        String ideTheme = isDarkThemeInUse ? "dark" : "light";
        Map<String, Object> request = new HashMap<>();
        // The V2 body wraps the counts under "component_counts" next to "ide_theme".
        request.put("component_counts", componentCounts);
        request.put("ide_theme", ideTheme);
        post(uri, request);
        LOG.debug("Sent telemetry analysis counts: {}, IDE theme is: {}", componentCounts, ideTheme);
    }

    private void sendTelemetryV1(Map<String, Integer> componentCounts, String applicationId)
        throws IOException
    {
        UrlBuilder uriBuilder = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());
        uriBuilder.appendPath("rest/ide/telemetry/");
        uriBuilder.appendSegment(applicationId);
        String uri = uriBuilder.build();
        post(uri, componentCounts);
        LOG.debug("Sent telemetry analysis counts: {}", componentCounts);
    }

    @Override
    public void sendUserInteractionTelemetry(Map<UserInteraction, AtomicInteger> userInteractionMap)
    {
        // Below the threshold, or when the version cannot be fetched, nothing is sent.
        if (isIqVersionOnOrAfter(MINIMAL_IQ_VERSION_FOR_UI_TELEMETRY))
        {
            Map<String, Object> attributesMap = new HashMap<>();
            attributesMap.put("telemetry_purpose", "IDE_USER_INTERACTION_METRICS");
            // Each UserInteraction constant becomes an attribute keyed by its name, holding the
            // count currently in the map.
            for (UserInteraction value : UserInteraction.values())
            {
                attributesMap.put(value.getName(), userInteractionMap.get(value).intValue());
            }
            try
            {
                UrlBuilder uriBuilder = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());
                // Unlike the other telemetry calls, this path has no application segment.
                uriBuilder.appendPath("api/v2/telemetry");
                String uri = uriBuilder.build();
                post(uri, attributesMap);
                LOG.debug("Sent user interaction telemetry: {}", attributesMap);
            }
            catch (Exception e)
            {
                LOG.warn("Cannot send user interaction telemetry to IQ Server: {}", e.getMessage());
            }
        }
    }

    private boolean isIqVersionOnOrAfter(String version) {
        // A failed version fetch leaves "", and "1.145".compareTo("") is positive, so the method
        // answers false and callers take the older path.
        if (version.compareTo(getIQServerVersion()) <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getIQServerVersion()
    {
        if (StringUtils.isEmpty(iqVersion)) {
            try
            {
                UrlBuilder uriBuilder = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());
                uriBuilder.appendPath("rest/product/version/");
                // Expects a JSON object whose "version" entry holds the server version. The result
                // is cached only when this succeeds.
                iqVersion = get(uriBuilder.build(), Map.class).get("version").toString();
            }
            catch (Exception e)
            {
                LOG.warn("Cannot get IQ Server Version: {}", e.getMessage());
            }
        }
        return iqVersion;
    }

    private URI toUri(String url)
        throws URISyntaxException
    {
        // parseServerAuthority forces the authority to be parsed as host and port, throwing
        // URISyntaxException when it is not valid.
        URI uri = new URI(url).parseServerAuthority();

        if (!uri.isAbsolute())
        {
            throw new URISyntaxException(url, "URL must be absolute");
        }

        if (uri.getHost() == null)
        {
            throw new URISyntaxException(url, "URL lacks host address");
        }

        return uri;
    }

    private <T> T execute(HttpUriRequest request, Class<T> responseType)
        throws IOException
    {
        // The default path authenticates with the configured server credentials.
        return execute(request, newHttpContext(request, serverAuth), responseType);
    }

    private void setCsrfToken(HttpUriRequest request)
            throws IOException
    {
        request.setHeader("X-CSRF-TOKEN", csrfToken);
        // Only requests with a body, such as POST, get their entity wrapped for gzip, and only
        // when a body is present.
        if (gzip && request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest req = (HttpEntityEnclosingRequest) request;
            HttpEntity entity = req.getEntity();
            if (entity != null) {
                req.setEntity(new GzippedEntity(entity));
            }
        }
    }

    private <T> T execute(HttpUriRequest request, HttpContext context, Class<T> responseType)
            throws IOException
    {
        // Fetching the client first means settings changed since the last call are applied, and a
        // closed client throws before the request is touched.
        HttpClient client = getHttpClient();
        setCsrfToken(request);

        return handleResponse(client.execute(request, context), responseType);
    }
    
    private void execute(HttpUriRequest request, HttpContext context) throws IOException
    {
        HttpClient client = getHttpClient();
        setCsrfToken(request);
        // The response is discarded without being read.
        client.execute(request, context);
    }

    private void addCsrfTokenCookie(HttpClientContext ctx, String domain)
    {
        // 604800000 ms is 7 × 24 × 3600 × 1000, i.e. a cookie lifetime of seven days.
        Date date = new Date(System.currentTimeMillis() + 604800000L);
        BasicClientCookie cookie = new BasicClientCookie("CLM-CSRF-TOKEN", csrfToken);

        cookie.setExpiryDate(date);
        cookie.setPath("/");
        // The domain is the request host, so the cookie store sends the cookie back to that host
        // only.
        cookie.setDomain(domain);
        ctx.getCookieStore().addCookie(cookie);
    }

    private HttpContext newHttpContext(HttpUriRequest request, Credentials creds)
    {
        HttpClientContext clientContext = HttpClientContext.create();

        // A URI without a host yields a bare context with no auth cache, credentials or CSRF
        // cookie.
        HttpHost host = URIUtils.extractHost(request.getURI());

        if (host == null)
        {
            return clientContext;
        }

        AuthCache authCache = new BasicAuthCache();
        // Caching a BasicScheme for the host makes basic auth preemptive, so credentials go out on
        // the first request without waiting for a challenge.
        authCache.put(host, new BasicScheme());
        clientContext.setAuthCache(authCache);

        if (creds == null) {
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            clientContext.setCredentialsProvider(credsProvider);
        }
        else {
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            setAuthentication(credsProvider, null, creds);
            if (proxyHost != null) {
                setAuthentication(credsProvider, proxyHost, proxyAuth);
            }
            clientContext.setCredentialsProvider(credsProvider);
        }

        // A fresh cookie store per request means cookies never carry over between calls.
        clientContext.setCookieStore(new BasicCookieStore());

        addCsrfTokenCookie(clientContext, request.getURI().getHost());

        return clientContext;
    }

    private <T> T handleResponse(HttpResponse response, Class<T> responseType)
        throws IOException
    {
        int status = response.getStatusLine().getStatusCode();
        String reason = response.getStatusLine().getReasonPhrase();
        // The body is read and the entity consumed before the status check, so error responses
        // also release their connection.
        String body = getBody(response);

        // Any status of 300 or above throws. A 404 with an HTML page, for example, reports the
        // reason phrase instead of the page.
        if (status >= 300)
        {
            String msg = getErrorMessage(reason, body);
            throw new HttpResponseException(status, msg);
        }
        else if (body == null || body.length() <= 0 || responseType == null)
        {
            return null;
        }
        if (String.class.equals(responseType))
        {
            // String responses are returned raw; all other types are decoded as JSON.
            return responseType.cast(body);
        }

        return JsonUtils.fromJson(body, responseType);
    }

    private String getBody(HttpResponse response)
        throws IOException
    {
        HttpEntity entity = response.getEntity();

        try
        {
            return entity != null ? EntityUtils.toString(entity) : null;
        }
        finally
        {
            // Consuming in finally releases the entity even when reading it fails.
            EntityUtils.consume(entity);
        }
    }

    private String getErrorMessage(String reason, String body)
    {
        // Empty bodies and HTML pages fall back to the status reason phrase; any other body
        // becomes the exception message as is.
        if (body == null || body.length() <= 0 || body.contains("<html"))
        {
            return reason;
        }

        return body;
    }

    public Map<String, String> getDefaultHeaderMap() {
        // Builds a fresh map on each call. If two headers share a name, the one iterated last
        // wins, and HashSet order is unspecified.
        Map<String, String> headers = new HashMap<>();
        for (Header header : defaultHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }
}
