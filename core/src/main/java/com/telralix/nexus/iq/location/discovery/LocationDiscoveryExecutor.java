/*
 * Brings the request's repository up to date on the requested branch, then runs the location
 * finders registered for each format that at least one requested component has. Their
 * per-component ranked locations are merged into one LocationDiscoveryResult. Checkout and
 * discovery are timed separately and stored on the result. The format-to-finders map is filled
 * once in the constructor, and execute only reads it. Maven components go through both the Maven
 * and the Gradle finders, so their location lists can hold entries from both.
 */
package com.telralix.nexus.iq.location.discovery;

import com.google.common.base.Stopwatch;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.git.utils.api.GitApi;
import com.telralix.nexus.git.utils.api.GitException;
import com.telralix.nexus.iq.location.dto.LocationDiscoveryRequest;
import com.telralix.nexus.iq.location.dto.LocationDiscoveryResult;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.LocationFinder;
import com.telralix.nexus.iq.manifests.go.location.GoModLocationFinder;
import com.telralix.nexus.iq.manifests.gradle.location.GradleLocationFinder;
import com.telralix.nexus.iq.manifests.maven.MavenLocationFinder;
import com.telralix.nexus.iq.manifests.npm.NpmLocationFinder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to facilitate the locating of components within a repository.
 */
public class LocationDiscoveryExecutor {

    private static final Logger log = LoggerFactory.getLogger(LocationDiscoveryExecutor.class);
    /**
     * Map of Locators (LocationFinder) specific to the component format.
     */
    private final Map<String, List<LocationFinder>> locationFinderMap;

    public LocationDiscoveryExecutor() {
        // Keys are lowercase, and hasFormatSpecificComponents matches them ignoring case, so a
        // component format of "Maven" still selects the "maven" finders.
        locationFinderMap  = new HashMap<>();
        //NOTE: maven components are also searched for in gradle manifests
        locationFinderMap.put("maven", Arrays.asList(new MavenLocationFinder(), new GradleLocationFinder()));
        locationFinderMap.put("npm", Collections.singletonList(new NpmLocationFinder()));
        locationFinderMap.put("golang", Collections.singletonList(new GoModLocationFinder()));
    }

    /**
     * Attempts to locate the specified components in the repository identified by the information in the passed in
     * request, using the locators registered for each component format.
     *
     * @return Locations of the passed in components within the repository.
     * @throws GitException if any issues occur accessing the repository.
     */
    public LocationDiscoveryResult execute(final LocationDiscoveryRequest request) throws GitException {
        final LocationDiscoveryResult result = new LocationDiscoveryResult();
        final GitApi git = request.getGitApi();
        final File repository = request.getRepositoryDirectory();
        final String branch = request.getBranch();
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Must complete before any finder runs, because the finders read files from this same
        // directory.
        git.cloneOrPullRepository(repository, branch);
        long elapsedTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        result.setCheckoutTime(elapsedTime);

        log.trace("Checkout time into directory {} is {}ms", repository, elapsedTime);

        stopwatch = Stopwatch.createStarted();
        // HashMap gives no fixed key order, so the order in which different formats' finders add
        // to a shared component's list is unspecified.
        for (String format: locationFinderMap.keySet()) {
            if (hasFormatSpecificComponents(request.getComponents(), format)) {
                // Each finder is handed every requested component, not only those of this format.
                locationFinderMap.get(format).forEach(locationFinder -> discoverLocations(result, request, locationFinder));
            }
        }

        elapsedTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        result.setLocationDiscoveryTime(elapsedTime);
        log.trace("Location discovery time in directory {} is {}ms", repository, elapsedTime);

        return result;
    }

    private void discoverLocations(final LocationDiscoveryResult result, final LocationDiscoveryRequest request, final LocationFinder locationFinder) {
        // The absolute repository path is passed, so the locations found are relative to this
        // clone.
        final Map<ComponentIdentifier, List<RankedSourceLocation>> componentLocationMap = locationFinder
                .findLocations(request.getComponents(), request.getRepositoryDirectory().toPath().toAbsolutePath());

        componentLocationMap.forEach((key, value) -> {
            // A key already present has its list extended rather than replaced. For example, two
            // Maven hits plus one Gradle hit for the same component leave three entries.
            if (result.getLocationMap().containsKey(key)) {
                result.getLocationMap().get(key).addAll(value);
            } else {
                result.getLocationMap().put(key, value);
            }
        });
    }

    private boolean hasFormatSpecificComponents(final List<ComponentIdentifier> components, final String fmt) {
        // A component with a null format matches no key, because equalsIgnoreCase(null) returns
        // false.
        return components.stream().anyMatch(c -> fmt.equalsIgnoreCase(c.getFormat()));
    }

}
