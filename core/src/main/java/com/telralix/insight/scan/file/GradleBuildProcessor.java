/*
 * Turns a Groovy build.gradle into a CycloneDX SBOM XML string: GroovyBuildFileReader parses the
 * file into a BuildModel, each ExternalDependency is filtered by configuration, resource-name
 * rules and call path, and survivors become library components with Maven package URLs.
 * Versionless entries in the dependencies block are remembered in a set, and a later entry in
 * dependencies.constraints with the same coordinates is what gets emitted for them. Versions of
 * the form "$name" are resolved against the model's properties before validation. Any failure,
 * including parse errors, surfaces as a RuntimeException.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.insight.scan.tools.manifests.gradle.model.Version;
import com.telralix.insight.scan.tools.manifests.gradle.parser.GroovyBuildFileReader;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.plexus.util.StringUtils;
import org.cyclonedx.model.Component;
import org.slf4j.Logger;

/**
 * Processes Gradle build. Extract dependencies and transform them into CycloneDX SBOM.
 * 
 * <p>
 * Only compile dependencies are included in the output.
 */
public class GradleBuildProcessor {
    /**
     * Only dependencies whose configuration name is exactly one of these are emitted; for example,
     * testImplementation or runtimeOnly entries are dropped.
     */
    private static final List<String> SUPPORTED_JAVA_COMPILE_CONFIGURATIONS = Arrays.asList(
            "api",
            "apiElements",
            "compileClasspath",
            "implementation",
            "compileOnly",
            "compileOnlyApi",
            "compile");

    /**
     * A version containing '+', '(', ')' or '[' is treated as dynamic and rejected, so "1.+" and
     * "[1.0,2.0)" are dropped while "1.2.3" is kept.
     */
    private static final Pattern VERSION_RANGE_CHARACTERS = Pattern.compile("[+()\\[]");

    private final Logger log;

    private final FileVisitor fileVisitor;

    private final GroovyBuildFileReader buildFileReader = new GroovyBuildFileReader();

    public GradleBuildProcessor(final FileVisitor fileVisitor) {
        this.fileVisitor = fileVisitor;
        // Shares the visitor's logger, so messages appear under the visitor's log category.
        this.log = fileVisitor.log;
    }

    /**
     * Extracts dependencies from the build.gradle file and transforms them to CycloneDX SBOM format.
     *
     * @param gradleBuildFile the build.gradle file
     * @return CycloneDX SBOM in XML format
     */
    public String process(final TFile gradleBuildFile) {
        log.debug("Processing build.gradle file: {}", gradleBuildFile.getAbsolutePath());

        try {
            BuildModel buildModel = buildFileReader.read(gradleBuildFile);
            List<Component> components = new ArrayList<>();

            // hold dependencies declared without version in dependencies section
            Set<ExternalDependency> dependenciesWithMissingVersions = new HashSet<>();

            // Iteration order matters: a constraint is matched only against versionless
            // declarations already collected, so it is emitted only if its versionless counterpart
            // appears earlier in getDependencies().
            for (ExternalDependency dependency : buildModel.getDependencies()) {
                if (isSupportedCompileConfiguration(dependency) && !isSensitiveContent(dependency)) {
                    if (isDeclaredInDependencySection(dependency)) {
                        // A versionless declaration produces no component itself; its version is
                        // expected from a matching constraint further on.
                        if (dependency.getVersion().getValue() == null) {
                            dependenciesWithMissingVersions.add(dependency);
                            continue;
                        }
                        processDependency(buildModel, dependency, components);
                    } else if (isDeclaredInConstraintsSection(dependency)) {
                        // Constraints that pin no earlier versionless dependency are ignored, so a
                        // constraint alone never adds a component.
                        if (isVersionSuppliedByDependencyDeclaredInConstraint(dependency,
                                dependenciesWithMissingVersions)) {
                            processDependency(buildModel, dependency, components);
                        }
                    }
                }
            }

            return SbomUtils.createSbomXmlString(components);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isSensitiveContent(ExternalDependency dependency) {
        // A dependency counts as sensitive when the visitor rejects either its group or its name.
        return !fileVisitor.includeResourceName(dependency.getGroup()) ||
                !fileVisitor.includeResourceName(dependency.getName());
    }

    private boolean isSupportedCompileConfiguration(ExternalDependency dependency) {
        return SUPPORTED_JAVA_COMPILE_CONFIGURATIONS.contains(dependency.getConfigurationName());
    }

    /**
     * Group, name and a non-blank version are all required, and the version must be free of range
     * characters; an unresolved "$name" version contains none of them and so passes this check.
     */
    private boolean isDependencyValid(ExternalDependency dependency) {
        if (StringUtils.isBlank(dependency.getGroup())) {
            return false;
        }
        if (StringUtils.isBlank(dependency.getName())) {
            return false;
        }
        if (dependency.getVersion() == null ||
                StringUtils.isBlank(dependency.getVersion().getValue())) {
            return false;
        }
        Matcher matcher = VERSION_RANGE_CHARACTERS.matcher(dependency.getVersion().getValue());
        return !matcher.find();
    }

    private boolean isDeclaredInDependencySection(final ExternalDependency dependency) {
        return Objects.equals("dependencies", dependency.getCallPath());
    }

    private boolean isDeclaredInConstraintsSection(final ExternalDependency dependency) {
        return Objects.equals("dependencies.constraints", dependency.getCallPath());
    }

    /**
     * Matches on group, name, classifier and extension but not configuration, so a constraint can
     * supply the version for an implementation dependency or for one declared as api.
     */
    private boolean isVersionSuppliedByDependencyDeclaredInConstraint(final ExternalDependency dependency,
            Set<ExternalDependency> dependenciesWithoutVersion) {
        for (ExternalDependency dep : dependenciesWithoutVersion) {
            if (Objects.equals(dependency.getGroup(), dep.getGroup()) &&
                    Objects.equals(dependency.getName(), dep.getName()) &&
                    Objects.equals(dependency.getClassifier(), dep.getClassifier()) &&
                    Objects.equals(dependency.getExtension(), dep.getExtension())) {
                return true;
            }
        }
        return false;
    }

    private void processDependency(BuildModel buildModel, ExternalDependency dependency, List<Component> components) {
        // Property references are replaced before validation so the resolved value, not the
        // "$name" text, is checked against the range pattern and written into the component.
        if (dependency.getVersion().getValue().startsWith("$")) {
            Version version = resolveVersionFromProperties(dependency.getVersion(), buildModel.getProperties());
            // Mutates the dependency held by the BuildModel, so the resolved version is also what
            // createComponent reads.
            dependency.setVersion(version);
        }
        if (isDependencyValid(dependency)) {
            components.add(createComponent(dependency));
        }
    }

    /**
     * Returns the original Version unchanged when no property matches, leaving the "$name" text in
     * place.
     */
    private Version resolveVersionFromProperties(final Version version, final List<Property> properties) {
        // check if property used by version exists
        String value = getVersionFromProperties(version, properties);
        if (value == null) {
            // no property found, return original value
            return version;
        }

        // Builds a fresh Version with the resolved value and copies over the prefer, reject,
        // require and strictly fields, so only the plain value changes.
        Version update = new Version(value);
        update.setPrefer(version.getPrefer());
        update.setReject(version.getReject());
        update.setRequire(version.getRequire());
        update.setStrictly(version.getStrictly());
        return update;
    }

    private String getVersionFromProperties(final Version version, final List<Property> properties) {
        // For "$guavaVersion" this looks up "guavaVersion"; the first property with that exact
        // name wins.
        String value = version.getValue().substring(1); // remove '$' character
        for (Property property : properties) {
            if (Objects.equals(value, property.getName())) {
                return property.getValue();
            }
        }
        return null;
    }

    private Component createComponent(final ExternalDependency dependency) {
        Component component = SbomUtils.createLibraryComponent(dependency.getName(), dependency.getVersion().getValue());
        component.setGroup(dependency.getGroup());
        component.setPurl(createPackageUrl(dependency));
        return component;
    }

    private String createPackageUrl(final ExternalDependency dependency) {
        String packageUrl = String.format(
                "pkg:maven/%s/%s@%s?type=%s",
                dependency.getGroup(),
                dependency.getName(),
                dependency.getVersion().getValue(),
                dependency.getExtension());

        // The classifier is appended only when non-blank, giving e.g.
        // "...?type=jar&classifier=sources".
        if (StringUtils.isNotBlank(dependency.getClassifier())) {
            packageUrl += String.format("&classifier=%s", dependency.getClassifier());
        }
        return packageUrl;
    }
}
