package com.telralix.nexus.iq.manifests.maven;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.function.Predicate;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.Dependency;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs a predicate for matching a template {@link Dependency}
 * against a {@link ComponentIdentifier}.
 *
 */
class PomMatcherFactory
{
  private static final Logger log = LoggerFactory.getLogger(PomMatcherFactory.class);

  @SuppressWarnings({"squid:S1118", "squid:S1133"}) // prevent instantiation of utility class
  private PomMatcherFactory() {
  }

  /**
   * Find evidence of property usage to denote the match,
   * taking into account the coordinates of the component.
   *
   * @param componentIdentifier The coordinates of the component
   * @return Predicate for determining a match
   */
  static Predicate<Dependency> propertyMatch(ComponentIdentifier componentIdentifier) {
    // A version starting with "$" counts as a property reference, such as "${lib.version}". A
    // dependency with no version never matches here.
    Predicate<Dependency> versionPredicate = d -> d.getVersion() != null &&
        d.getVersion().startsWith("$");

    return versionPredicate.and(matchGAEC(componentIdentifier));
  }

  /**
   * Find evidence of a hard-coded version number to denote the match,
   * taking into account the coordinates of the component.
   *
   * @param componentIdentifier The coordinates of the component
   * @return Predicate for determining a match
   */
  static Predicate<Dependency> exactMatch(ComponentIdentifier componentIdentifier) {
    // This matches only when the dependency's literal version equals the component's version. A
    // null dependency version does not match a non-null component version.
    Predicate<Dependency> versionPredicate = d ->
        componentIdentifier.get("version").equals(d.getVersion());

    return versionPredicate.and(matchGAEC(componentIdentifier));
  }

  /**
   * Find evidence of a version number not specified, taking into account
   * the coordinates of the component.
   *
   * @param componentIdentifier The coordinates of the component
   * @return Predicate for determining a match
   */
  static Predicate<Dependency> exactMatchNoVersion(ComponentIdentifier componentIdentifier) {
    Predicate<Dependency> versionPredicate = d -> d.getVersion() == null;

    return versionPredicate.and(matchGAEC(componentIdentifier));
  }

  /**
   * Find evidence of a hard-coded version number range to denote the match,
   * taking into account the coordinates of the component.
   *
   * @param componentIdentifier The coordinates of the component
   * @return Predicate for determining a match
   */
  static Predicate<Dependency> rangeMatch(ComponentIdentifier componentIdentifier) {
    String compVersion = componentIdentifier.get("version");
    // Only specs opening with "(" or "[" are treated as ranges. For example, "[1.0,2.0)" contains
    // component version "1.5", but "1.5" on its own is left to exactMatch.
    Predicate<Dependency> versionPredicate = d -> d.getVersion() != null &&
        (d.getVersion().startsWith("(") || d.getVersion().startsWith("[")) &&
        containsVersion(compVersion, d.getVersion());

    return versionPredicate.and(matchGAEC(componentIdentifier));
  }

  /**
   * An unparseable range is logged and treated as a non-match, so one bad POM entry does not abort
   * matching.
   */
  private static boolean containsVersion(String version, String range) {
    try {
      VersionRange versionRange = VersionRange.createFromVersionSpec(range);
      return versionRange.containsVersion(new DefaultArtifactVersion(version));
    } catch(InvalidVersionSpecificationException e) {
      log.error("Identified version:{} as a range, but it is unparseable as such.", range, e);
      return false;
    }
  }

  /**
   * The scope filter runs first. The component's "extension" is compared with the dependency's
   * type. A null classifier is compared as "", so a component without a classifier must carry ""
   * rather than null.
   */
  private static Predicate<Dependency> matchGAEC(ComponentIdentifier componentIdentifier) {
    return d -> shouldIncludeBasedOnScope(d) &&
        componentIdentifier.get("groupId").equals(d.getGroupId()) &&
        componentIdentifier.get("artifactId").equals(d.getArtifactId()) &&
        componentIdentifier.get("extension").equals(d.getType()) &&
        componentIdentifier.get("classifier").equals(d.getClassifier() != null ? d.getClassifier() : "");
  }

  /**
   * Test and provided dependencies are never matched. A null scope, which is Maven's default
   * compile scope, is kept.
   */
  private static boolean shouldIncludeBasedOnScope(Dependency dependency) {
    final String scope = dependency.getScope();
    if (scope != null && ("test".equals(scope) || "provided".equals(scope))) {
      return false;
    }
    return true;
  }

}
