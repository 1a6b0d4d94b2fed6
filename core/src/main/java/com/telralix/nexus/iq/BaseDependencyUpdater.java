package com.telralix.nexus.iq;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This base dependency updater serves as the backbone to updating a manifest's version.
 * It still requires format specific logic. Sublcasses must only described abstract classes that provide that logic.
 */
public abstract class BaseDependencyUpdater implements ProjectDependencyUpdater {

    /**
     * Updates every manifest under projectRoot that uses the component and returns the changed
     * paths. Updates that return an empty Optional are dropped, and the Set keeps each path once
     * even when one file holds several usages.
     */
    @Override
    @ParametersAreNonnullByDefault
    public Set<Path> updateProjectDependency(
            final ComponentIdentifier componentIdentifier,
            final Path projectRoot,
            final String nextVersion) {

        // Check supported
        final String format = componentIdentifier.getFormat();
        // An unsupported format fails before any file is searched or touched.
        if (!isSupportedFormat(format)) {
            throw new IllegalArgumentException(String.format(
                    "Format '%s' not in supported formats: (%s)",
                    format,
                    String.join(", ", getSupportedFormats())
            ));
        }
        // Fetched once and reused for every manifest update below.
        final ManifestVersionUpdater manifestVersionUpdater = getManifestVersionUpdater();

        // Search for all manifests within project
        final Collection<Path> manifests = getPathFinder().findPathsUnder(projectRoot);

        // Check all paths for manifests are within root path
        Preconditions.checkArgument(ensureAllPathsAreBounded(projectRoot, manifests),
                "Not all paths occur under the root path: " + projectRoot);

        // Find all usages within each manifest
        final List<ManifestVersionUpdate> componentInManifests =
                getManifestUpdateFinder().findComponentInManifests(componentIdentifier, manifests);

        // Change all affected manifests versions
        return componentInManifests.stream()
                .map(manifestVersionUpdate -> manifestVersionUpdater.update(manifestVersionUpdate, nextVersion))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
    }

    /**
     * Path.startsWith compares whole name elements, so "/a/bc" is not under "/a/b". Both sides are
     * made absolute but not normalized, so ".." segments are compared as written. An empty
     * collection passes.
     */
    private boolean ensureAllPathsAreBounded(final Path root, final Collection<Path> manifests) {
        return manifests.stream()
                .allMatch(path -> path.toAbsolutePath().startsWith(root.toAbsolutePath()));
    }

    /**
     * Retrieve the proper {@link PathFinder} for the specified format.
     */
    protected abstract PathFinder getPathFinder();

    /**
     * Retrieve the proper {@link ManifestUpdateFinder} for the specified format.
     */
    protected abstract ManifestUpdateFinder getManifestUpdateFinder();

    /**
     * Retrieve the proper {@link ManifestVersionUpdater} for the specified format.
     */
    protected abstract ManifestVersionUpdater getManifestVersionUpdater();

}
