package com.telralix.insight.ide.eclipse.internal.rest;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rest client for retreiving component details and telemetry.
 * 
 */
public interface RestClient
{

    /**
     * Gets data from the given path.
     * 
     * @param path     path
     * @param datatype expected data type
     * @return data object
     * @throws IOException        on network error
     * @throws URISyntaxException on error forming path into a URI
     */
    <T> T get(String path, Class<T> datatype)
        throws IOException, URISyntaxException;

    /**
     * Gets data from the given path using the given credentials.
     * 
     * @param path     path
     * @param username user name
     * @param password password
     * @param datatype expected data type
     * @return data object
     * @throws IOException        on network error
     * @throws URISyntaxException on error forming path into a URI
     */
    <T> T get(String path, String username, String password, Class<T> datatype)
        throws IOException, URISyntaxException;

    /**
     * Posts object data to the given path.
     * 
     * @param path     path
     * @param data     object data to post
     * @param datatype expected data type
     * @return return data object
     * @throws IOException        on network error
     * @throws URISyntaxException on error forming path into a URI
     */
    <T> T post(String path, Object data, Class<T> datatype)
        throws IOException, URISyntaxException;

    /**
     * Posts data to the given path.
     * 
     * @param path path
     * @param data object data to post
     * @throws IOException on network error
     */
    void post(String path, Object data)
        throws IOException;

    /**
     * Gets data from the given path with PKI auth.
     * 
     * @param path     path
     * @param datatype expected data type
     * @return data object
     * @throws IOException        on network error
     * @throws URISyntaxException on error forming path into a URI
     */
    <T> T getPki(String path, Class<T> datatype)
        throws IOException, URISyntaxException;

    /**
     * Sends the component counts of the given application, with whether the IDE's dark theme is in
     * use.
     */
    void sendTelemetry(Map<String, Integer> componentCounts, String applicationId, boolean isDarkThemeInUse);

    /**
     * Expects one counter per UserInteraction. The manager clears the counts after this call
     * returns.
     */
    void sendUserInteractionTelemetry(Map<UserInteraction, AtomicInteger> userInteractionCountMap);

    /**
     * Returns the version reported by the IQ server.
     */
    String getIQServerVersion();

    /**
     * Looks up details of one component for the given application; the match state, the hash and
     * whether the component is proprietary go along with it.
     */
    NamedComponentDetails getComponentDetails(String applicationPublicId, ComponentIdentifier componentIdentifier,
                                                  String matchState, String hash, boolean proprietary)
        throws IOException, URISyntaxException;

    /**
     * Looks up version information for the given component.
     */
    ComponentVersionInfo getComponentVersionInfo(String applicationPublicId, ComponentIdentifier componentIdentifier)
        throws IOException, URISyntaxException;
}
