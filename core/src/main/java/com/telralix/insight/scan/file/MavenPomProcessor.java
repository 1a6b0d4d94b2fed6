/*
 * Turns a pom.xml into a CycloneDX SBOM XML string. The file is parsed with MavenXpp3Reader, and
 * entries from dependencies and dependencyManagement are combined into one list. Each entry is
 * filtered by resource-name rules, scope and required coordinates, has a "${...}" version resolved
 * from the POM's own properties, and becomes a library component with a Maven package URL. A POM
 * with no dependencies at all yields null.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.cyclonedx.model.Component;
import org.slf4j.Logger;

/**
 * Processes maven pom.xml file. Extracts dependencies and transforms them into CycloneDX SBOM.
 *
 * <p>Dependencies with test or provided scope are excluded from the output.
 */
public class MavenPomProcessor {

  private final Logger log;

  private final FileVisitor fileVisitor;

  /**
   * A missing scope is not in this list, so dependencies without an explicit scope are kept.
   */
  private static final List<String> UNSUPPORTED_SCOPES = Arrays.asList("test", "provided");

  public MavenPomProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  /**
   * Extracts dependencies from the pom.xml file and transforms them to CycloneDX SBOM format.
   *
   * @param pom pom.xml file
   * @return CycloneDX SBOM in XML format
   */
  public String process(final TFile pom) {
    log.debug("Processing pom.xml file: {}", pom.getAbsolutePath());
    String result = null;

    try (InputStream inputStream = new TFileInputStream(pom)) {
      Model model = new MavenXpp3Reader().read(inputStream);
      // processing <dependencies> and <dependencyManagement>
      List<Dependency> dependencies = new ArrayList<>(model.getDependencies());
      if (model.getDependencyManagement() != null) {
        dependencies.addAll(model.getDependencyManagement().getDependencies());
      }
      // When both sections are empty the result stays null, and setItemContent then leaves the
      // item unchanged.
      if (!dependencies.isEmpty()) {
        // Collects the components in insertion order, keeping the first-seen order in the SBOM.
        Set<Component> components = new LinkedHashSet<>();

        for (Dependency dependency : dependencies) {
          if (isNotSensitiveContent(dependency) &&
              !UNSUPPORTED_SCOPES.contains(dependency.getScope()) &&
              isValidDependency(dependency)) {
            resolveDependency(dependency, model.getProperties(), components);
          }
        }

        result = SbomUtils.createSbomXmlString(new ArrayList<>(components));
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    return result;
  }

  private Component getComponent(final Dependency dependency) {
    String artifactId = dependency.getArtifactId();
    String groupId = dependency.getGroupId();
    String version = dependency.getVersion();
    String extension = dependency.getType();
    String classifier = dependency.getClassifier();

    Component component = SbomUtils.createLibraryComponent(artifactId, version);
    component.setGroup(groupId);
    if (isNotBlank(classifier)) {
      component.setPurl(String.format("pkg:maven/%s/%s@%s?type=%s&classifier=%s", groupId, artifactId, version,
          extension, classifier));
    } else {
      component.setPurl(String.format("pkg:maven/%s/%s@%s?type=%s", groupId, artifactId, version,
          extension));
    }

    return component;
  }

  private boolean isValidDependency(final Dependency dep) {
    return isNotBlank(dep.getArtifactId()) && isNotBlank(dep.getGroupId()) && isNotBlank(dep.getVersion());
  }

  private void resolveDependency(final Dependency dependency, final Properties properties,
                                 final Set<Component> components) {
    String version = dependency.getVersion();
    if (version.startsWith("$")) {
      // Strips every '$', '{' and '}', so "${spring.version}" becomes "spring.version" and is
      // looked up only in this POM's properties.
      String property = version.replaceAll("[${}]", "");
      String realVersion = properties.getProperty(property);
      // Unlike the Gradle path, an unresolved property drops the dependency instead of keeping the
      // raw placeholder.
      if (realVersion != null) {
        // Writes the resolved version into the model's Dependency so getComponent reads it.
        dependency.setVersion(realVersion);
        components.add(getComponent(dependency));
      }
    } else {
      components.add(getComponent(dependency));
    }
  }

  private boolean isNotSensitiveContent(final Dependency dependency) {
    return fileVisitor.includeResourceName(dependency.getGroupId())
        && fileVisitor.includeResourceName(dependency.getArtifactId());
  }

  private boolean isNotBlank(final String value) {
    // Only null and empty count as blank; a whitespace-only value passes.
    return value != null && !value.isEmpty();
  }
}
