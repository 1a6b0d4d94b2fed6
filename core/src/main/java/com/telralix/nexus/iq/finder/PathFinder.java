package com.telralix.nexus.iq.finder;

import java.nio.file.Path;
import java.util.Collection;

/**
 * Given a project root, find paths underneath (including the project root) that meet a criteria.
 */
public interface PathFinder {

    /**
     * Find all paths underneath a root path that matches the given criteria.
     *
     * @param rootPath The path to begin the search underneath.
     * @return The paths found underneath the rootPath that matches the given criteria.
     */
    Collection<Path> findPathsUnder(Path rootPath);

}
