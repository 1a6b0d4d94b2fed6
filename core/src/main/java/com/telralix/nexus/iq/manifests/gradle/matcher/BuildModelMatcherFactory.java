package com.telralix.nexus.iq.manifests.gradle.matcher;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.ListVersionConstraint;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.insight.scan.tools.manifests.gradle.model.Version;
import com.telralix.insight.scan.tools.manifests.gradle.model.VersionConstraint;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BuildModel Matcher Factory
 */
public class BuildModelMatcherFactory {

  private BuildModelMatcherFactory() {
    // no instantiation
  }

  /**
   * Matches dependencies whose version is a property reference starting with '$'
   */
  public static Predicate<ExternalDependency> propertyNameMatch(final ComponentIdentifier componentIdentifier)
  {
    // Checking only for a leading "$" covers both "$name" and "${name}".
    Predicate<ExternalDependency> versionPredicate = (dependency) ->
        dependency.getVersion() != null &&
        dependency.getVersion().getValue() != null &&
        dependency.getVersion().getValue().startsWith("$");

    return versionPredicate
        .and(matchGAEC(componentIdentifier));
  }

  public static Predicate<Property> propertyValueMatch(final String version)
  {
    // A null property value never matches.
    return (property) ->
        property.getValue() != null && (property.getValue().equals(version) ||
            (RANGE_PATTERN.matcher(property.getValue()).matches() &&
                rangeContainsVersion(version, property.getValue())) ||
            (PREFIX_PATTERN.matcher(property.getValue()).matches() &&
                prefixContainsVersion(version, property.getValue())));
  }

  /**
   * Exact match standard
   */
  public static Predicate<ExternalDependency> exactMatch(final ComponentIdentifier componentIdentifier)
  {
    // This is a plain string comparison, so "1.0" does not match "1.0.0".
    Predicate<ExternalDependency> versionPredicate = (dependency) ->
        dependency.getVersion() != null &&
        dependency.getVersion().getValue() != null &&
        componentIdentifier.get("version").equals(dependency.getVersion().getValue());

    return versionPredicate
        .and(matchGAEC(componentIdentifier));
  }

  /**
   * Exact match no version standard. This would match if the dependency has no version, and thus it could be coming from
   * a constraint
   */
  public static Predicate<ExternalDependency> exactMatchNoVersion(final ComponentIdentifier componentIdentifier)
  {
    // Counts as versionless when there is no version, or when it has no value, require or
    // strictly. A version carrying only prefer or reject is still treated as versionless.
    Predicate<ExternalDependency> versionPredicate = (dependency) ->
        dependency.getVersion() == null ||
        (dependency.getVersion().getValue() == null &&
            dependency.getVersion().getRequire() == null &&
            dependency.getVersion().getStrictly() == null);

    return versionPredicate
        .and(matchGAEC(componentIdentifier));
  }

  /**
   * Rich version
   * <ul>
   * <li>strictly: strict version constraint, commonly used with ranges</li>
   * <li>prefer: soft version constraint</li>
   * <li>reject: list of rejected versions</li>
   * <li>require: build the lowest version satisfying all the version constraints</li>
   * </ul>
   */
  public static Predicate<ExternalDependency> richVersionMatch(final ComponentIdentifier componentIdentifier)
  {


    String version = componentIdentifier.get("version");

    // Limited to versions without a plain value, so string versions are left to the exact, range
    // and prefix matchers.
    Predicate<ExternalDependency>
        versionPredicate =
        (dependency) ->
            dependency.getVersion() != null
                // as long as there is no 'value' use rich version logic
                && dependency.getVersion().getValue() == null
                && containsVersion(version, dependency.getVersion());

    return versionPredicate.and(matchGAEC(componentIdentifier));
  }

  // <editor-fold desc="Range Matching">
  // Matches range specs such as `[1.0, 4.4)` or `]1.0,4.4[`
  private static final Pattern RANGE_PATTERN = Pattern.compile("[\\[\\](][^,]*,[^\\[\\])]*[\\[\\])]");

  /**
   * Matches when the dependency's version value is a range that contains the component version
   */
  public static Predicate<ExternalDependency> rangeMatch(final ComponentIdentifier componentIdentifier)
  {
    String version = componentIdentifier.get("version");
    // The pattern check runs before parsing, so only range-shaped values reach VersionRange.
    Predicate<ExternalDependency> versionPredicate = (dependency) -> dependency.getVersion() != null
        && dependency.getVersion().getValue() != null
        && RANGE_PATTERN.matcher(dependency.getVersion().getValue()).matches()
        && rangeContainsVersion(version, dependency.getVersion().getValue());
    return versionPredicate.and(matchGAEC(componentIdentifier));

  }

  // Matches the first part of dependency versions like 4.3.+ or 1.+ which means to accept all versions
  // starting with that number.
  private static final Pattern PREFIX_PATTERN = Pattern.compile("[^+]+\\+");

  /**
   * The value must end in "+" with at least one character before it, e.g. "4.3.+".
   */
  public static Predicate<ExternalDependency> prefixMatch(final ComponentIdentifier componentIdentifier)
  {
    String version = componentIdentifier.get("version");
    Predicate<ExternalDependency> versionPredicate = (dependency) -> dependency.getVersion() != null
        && dependency.getVersion().getValue() != null
        && PREFIX_PATTERN.matcher(dependency.getVersion().getValue()).matches()
        && prefixContainsVersion(version, dependency.getVersion().getValue());

    return versionPredicate.and(matchGAEC(componentIdentifier));
  }

  private static boolean prefixContainsVersion(final String version, final String prefixVersion) {
    // remove the trailing '+' from the prefix version to get the required prefix. So 4.+ => 4.
    if (prefixVersion.length() > 1 && version.startsWith(prefixVersion.substring(0, prefixVersion.length() - 1))) {
      return true;
    }

    return false;
  }

  /*
   * Checks whether the version lies in the given range spec. Unparsable specs are logged and treated as not
   * containing the version.
   */
  private static boolean rangeContainsVersion(final String version, final String versionRangeSpec) {
    boolean inRange = false;

    try {

      // apache version range specifier is slightly different, so do some replacing
      // a leading ']' is an exclusive lower bound, written '(' by apache
      String range = versionRangeSpec.replaceFirst("^]", "(");
      // a trailing '[' is an exclusive upper bound, written ')' by apache
      range = range.replaceFirst("\\[$", ")");

      VersionRange versionRange = VersionRange.createFromVersionSpec(range);

      // Containment uses Maven version ordering, not string comparison.
      inRange = versionRange.containsVersion(new DefaultArtifactVersion(version));

    }
    catch (InvalidVersionSpecificationException e) {
      log.error("Identified version:{} as a range, but it is un-parsable as such.", versionRangeSpec);
    }
    return inRange;
  }

  private static boolean containsVersion(final String componentVersion, final Version modelVersion)
  {
    // Rejection is checked first, so a rejected version fails even when strictly or require would
    // accept it.
    ListVersionConstraint reject = modelVersion.getReject();
    if (reject != null) {
      for (String rejectedVersion : reject.getListValue()) {
        // use version constraint so that ranges and wildcards can be used.
        boolean rejected = constraintContainsVersion(componentVersion, rejectedVersion);
        if (rejected) {
          return false;
        }
      }
    }
    VersionConstraint strictly = modelVersion.getStrictly();
    // Either strictly or require is enough to match; prefer is never consulted.
    if (strictly != null && constraintContainsVersion(componentVersion, strictly.getValue())) {
      return true;
    }

    VersionConstraint require = modelVersion.getRequire();
    if (require != null && constraintContainsVersion(componentVersion, require.getValue())) {
      return true;
    }

    return false;
  }

  /**
   * Tries an exact match, then a range, then a prefix. The first that holds wins.
   */
  private static boolean constraintContainsVersion(final String version, final String constraintValue)
  {
    // if the version is exactly the constraintValue than true
    if (version.equals(constraintValue)) {
      return true;
    }

    // is the constraint a range?  Then return if it contains the version
    if (RANGE_PATTERN.matcher(constraintValue).matches() && rangeContainsVersion(version, constraintValue)) {
      return true;
    }

    // or is the value a prefix match?  then return if it contains the version
    if (PREFIX_PATTERN.matcher(constraintValue).matches() && prefixContainsVersion(version, constraintValue)) {
      return true;
    }

    return false;
  }

  // </editor-fold>

  /**
   * standard GroupId, ArtifactId extension and classifier predicate
   */
  static Predicate<ExternalDependency> matchGAEC(final ComponentIdentifier componentIdentifier)
  {
    // The scope check runs first. All four identifier fields must equal the dependency's fields
    // exactly.
    return (dependency) ->
        shouldIncludeBasedOnScope(dependency) &&
        componentIdentifier.get("groupId").equals(dependency.getGroup()) &&
        componentIdentifier.get("artifactId").equals(dependency.getName()) &&
        componentIdentifier.get("extension").equals(dependency.getExtension()) &&
        componentIdentifier.get("classifier").equals(dependency.getClassifier());
  }

  static boolean shouldIncludeBasedOnScope(ExternalDependency dependency)
  {
    // Only dependencies in configurations the model treats as compile scope are matched.
    return dependency.getModel().isCompileScopeConfiguration(dependency.getConfigurationName());
  }

  private static final Logger log = LoggerFactory.getLogger(BuildModelMatcherFactory.class);
}
