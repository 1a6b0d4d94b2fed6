package com.telralix.nexus.iq.finder;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a factory class to building various {@link PathFinder}s
 */
public class PathFinderFactory {

	/**
	 * Used only by the npm filter's logging.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static final Logger log = LoggerFactory.getLogger(PathFinderFactory.class);

	// Evaluates to 'src/test'
	private final static String MAVEN_SOURCE_TEST_PATH = Joiner.on(File.separator).join("src", "test");

	// Filters for maven bound files
	private final static List<Predicate<Path>> MAVEN_FILTERS = ImmutableList.of(
			(t) -> "pom.xml".equals(t.normalize().getFileName().toString()), // Is pom file
			(t) -> Files.isRegularFile(t, LinkOption.NOFOLLOW_LINKS), // Is a regular file path
			(t) -> !t.normalize().toString().contains(MAVEN_SOURCE_TEST_PATH) // Not source test path
	);


	/**
	 * Uses the same test-path exclusion as Maven. It is a substring match on the whole path string
	 * with the platform separator, so "src/testdata" is excluded too.
	 */
	private final static List<Predicate<Path>> GRADLE_FILTERS = ImmutableList.of(
			(t) -> "build.gradle".equals(t.normalize().getFileName().toString())
					|| "gradle.properties".equals(t.normalize().getFileName().toString()), // Is gradle or prop file
			(t) -> Files.isRegularFile(t, LinkOption.NOFOLLOW_LINKS), // Is a regular file path
			(t) -> !t.normalize().toString().contains(MAVEN_SOURCE_TEST_PATH) // Not source test path
	);

	/**
	 * Go has no test-path exclusion; every regular go.mod file is kept.
	 */
	private final static List<Predicate<Path>> GO_FILTERS = ImmutableList.of(
			(t) -> "go.mod".equals(t.normalize().getFileName().toString()),
			(t) -> Files.isRegularFile(t, LinkOption.NOFOLLOW_LINKS)
	);

	// Path segments that exclude a package.json from the search
	private final static List<String> NPM_IGNORE_PATHS = ImmutableList.of("test", "spec", "node_modules", "node");

	/**
	 * Excludes a package.json when any whole path segment equals an ignored name, so "test"
	 * excludes but "tests" does not. Segments of the walk root count too, because walked paths
	 * include it.
	 */
	private final static List<Predicate<Path>> NPM_FILTERS = ImmutableList.of(
			(t) -> "package.json".equals(t.normalize().getFileName().toString()), // Is npm manifest file
			(t) -> Files.isRegularFile(t, LinkOption.NOFOLLOW_LINKS), // Is a regular file path
			(t) -> NPM_IGNORE_PATHS.stream().noneMatch(path -> {
				// Get the current path segments
				boolean containsBannedPath = StreamSupport.stream(t.normalize().spliterator(), false)
						// Convert to string
						.map(Path::toString)
						// Collect as list
						.collect(Collectors.toList())
						.contains(path);

				// Logged once for each ignored name that matches.
				if (containsBannedPath) {
					log.debug("Folder {} will be ignored during search for package.json", t);
				}

				return containsBannedPath;
			})
	);

	/**
	 * Every finder ANDs its filters, so a path must pass all of them. These static instances are
	 * shared and hold no state beyond the predicate.
	 */
	private final static PathFinder MAVEN_PATH_FINDER = new DefaultPathFinder(MAVEN_FILTERS, true);

	private final static PathFinder GRADLE_PATH_FINDER = new DefaultPathFinder(GRADLE_FILTERS, true);

	private final static PathFinder GO_PATH_FINDER = new DefaultPathFinder(GO_FILTERS, true);

	private final static PathFinder NPM_PATH_FINDER = new DefaultPathFinder(NPM_FILTERS, true);

	/**
	 * Returns a {@link PathFinder} for finding maven bound files.
	 * @return A maven {@link PathFinder}
	 */
	public static PathFinder getMavenPathFinder() {
		return MAVEN_PATH_FINDER;
	}

	/**
	 * Returns a {@link PathFinder} for finding gradle bound files.
	 * @return A gradle {@link PathFinder}
	 */
	public static PathFinder getGradlePathFinder() {
		return GRADLE_PATH_FINDER;
	}

	public static PathFinder getGoPathFinder() {
		return GO_PATH_FINDER;
	}

	/**
	 * Returns a {@link PathFinder} for finding npm bound files.
	 * @return A npm {@link PathFinder}
	 */
	public static PathFinder getNpmPathFinder() {
		return NPM_PATH_FINDER;
	}

}
