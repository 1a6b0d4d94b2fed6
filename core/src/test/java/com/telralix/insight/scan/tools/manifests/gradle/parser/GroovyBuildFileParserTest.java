/*
 * Parses a build.gradle and a gradle.properties written to a temporary folder. It checks both the
 * properties read and, through the line and column locations the model elements carry, where each
 * value sits in the source text.
 */
package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.LocationAware;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Build files and gradle.properties read into models whose properties and constraints know where
 * their values are written, as the version updates need.
 */
class GroovyBuildFileParserTest
{
  @TempDir
  Path dir;

  /** The text an element's location spans, on one line. */
  private static String at(final List<String> lines, final LocationAware element) {
    // The location must start and end on the same line; lines and columns are 1-based, and the
    // last column lies one past the value's end.
    assertEquals(element.getLineNumber(), element.getLastLineNumber());
    return lines.get(element.getLineNumber() - 1).substring(element.getColumnNumber() - 1, element.getLastColumnNumber() - 1);
  }

  @Test
  void buildFileHoldsExtAndDefPropertiesAndLocatedConstraints() throws Exception {
    final List<String> lines = List.of(
        "def junitVersion = '4.13.2'",
        "version = '9.9'",
        "ext { guavaVersion = '31.0-jre' }",
        "ext.slf4jVersion = \"1.7.36\"",
        "dependencies {",
        "  implementation \"com.google.guava:guava:$guavaVersion\"",
        "  constraints {",
        "    implementation('org.acme:core') { version { strictly '1.0' } }",
        "  }",
        "}");
    final Path file = Files.write(dir.resolve("build.gradle"), lines);

    final BuildModel model = new GroovyBuildFileParser().convertToModel(file);

    // Def variables and ext properties in both forms are collected in file order; the assignment
    // to version is not among them.
    assertEquals(List.of("junitVersion=4.13.2", "guavaVersion=31.0-jre", "slf4jVersion=1.7.36"),
        model.getProperties().stream().map(Property::toString).collect(Collectors.toList()));
    // In the build file the location spans the quoted literal, quotes included.
    assertEquals("'31.0-jre'", at(lines, model.getProperties().get(1)));
    final ExternalDependency constraint = model.getManagedDependencies().get(0);
    assertEquals("1.0", constraint.getVersion().getStrictly().getValue());
    assertEquals(8, constraint.getVersion().getStrictly().getLineNumber());
  }

  @Test
  void propertiesFileHoldsEachKeyWithTheLocationOfItsValue() throws Exception {
    final List<String> lines = List.of("# versions", "guavaVersion=31.0-jre", "slf4jVersion : 1.7.36", "no separator");
    final Path file = Files.write(dir.resolve("gradle.properties"), lines);

    final BuildModel model = new GroovyBuildFileParser().convertToModel(file);

    // The comment line and the line with neither = nor : give no property.
    assertEquals(List.of("guavaVersion=31.0-jre", "slf4jVersion=1.7.36"),
        model.getProperties().stream().map(Property::toString).collect(Collectors.toList()));
    // In the properties file the location spans the bare value, after the " : " separator and its
    // spaces.
    assertEquals("1.7.36", at(lines, model.getProperties().get(1)));
  }
}
