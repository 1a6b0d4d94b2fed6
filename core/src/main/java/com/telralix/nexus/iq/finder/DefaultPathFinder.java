package com.telralix.nexus.iq.finder;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the basic path finder. A consumer can provide a List of {@link Predicate<Path>} to apply to the search.
 * The PathFinder can use Predicate logic to target support type files.
 *
 */
public class DefaultPathFinder implements PathFinder {

    @SuppressWarnings("FieldCanBeLocal")
    private static final Logger log = LoggerFactory.getLogger(DefaultPathFinder.class);

    // A predicate that merges the collection of predicates.
    private final Predicate<Path> predicate;

    /**
     * The identity is neutral for the chosen operator: always true for AND, always false for OR.
     * An empty list therefore matches every path when and is true and no path when it is false. A
     * null list throws.
     */
    public DefaultPathFinder(final List<Predicate<Path>> predicates, final boolean and) {
        // Provide predicates to apply
        this.predicate = Preconditions.checkNotNull(predicates).stream()
                .reduce((t) -> and, and ? Predicate::and : Predicate::or);
    }

    /**
     * Find all paths underneath a root path that matches the given criteria.
     *
     * @param rootPath The path to begin the search underneath. It is included in the search.
     * @return The paths found underneath the rootPath that matches the given criteria.
     */
    @Override
    public Collection<Path> findPathsUnder(final Path rootPath) {
        log.trace("Searching for Paths within {}", rootPath.getFileName());
        // Files.walk includes rootPath itself and does not follow symbolic links by default.
        // Parallel makes result order unspecified; try-with-resources closes the directory
        // handles.
        try (Stream<Path> pathStream = Files.walk(rootPath).parallel()) {
            // Collect all paths that match predicate.
            return pathStream.filter(predicate).collect(Collectors.toList());
        } catch (IOException e) {
            // Wrapped as unchecked so findPathsUnder keeps the PathFinder signature.
            throw new PathFinderException("Failed finding Paths within '" + rootPath.toString() + "'", e);
        }
    }

    /**
     * Combines the two finders' already merged predicates as single operands.
     */
    static PathFinder and(final DefaultPathFinder finderA, final DefaultPathFinder finderB) {
        return new DefaultPathFinder(Arrays.asList(finderA.predicate, finderB.predicate), true);
    }

    static PathFinder or(final DefaultPathFinder finderA, final DefaultPathFinder finderB) {
        return new DefaultPathFinder(Arrays.asList(finderA.predicate, finderB.predicate), false);
    }

}
