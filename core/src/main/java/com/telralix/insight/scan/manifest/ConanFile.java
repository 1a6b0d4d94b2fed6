/*
 * Parses the lines of a Conan text file in one pass, tracking the latest section header and
 * routing each following line to the list for that section. Lines under requires, build_requires
 * and full_requires become parsed dependencies, while generators, options and imports keep raw
 * lines. The public lists are filled only during construction.
 */
package com.telralix.insight.scan.manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConanFile
{
  public final List<ConanDependency> requires = new ArrayList<>();

  public final List<ConanDependency> buildRequires = new ArrayList<>();

  public final List<ConanDependency> fullRequires = new ArrayList<>();

  public final List<String> generators = new ArrayList<>();

  public final List<String> options = new ArrayList<>();

  public final List<String> imports = new ArrayList<>();

  /**
   * Lines under these sections are never parsed. A line before any header has a null section,
   * which passes this check and is then dropped in resolveDependency.
   */
  private static final List<ConanDependencyCategory> DEPENDENCY_CATEGORIES_TO_IGNORE = Arrays
      .asList(ConanDependencyCategory.FULL_OPTIONS, ConanDependencyCategory.FULL_SETTINGS,
          ConanDependencyCategory.SETTINGS, ConanDependencyCategory.ENV,
          ConanDependencyCategory.RECIPE_HASH);

  public static ConanFile fromFileContents(final List<String> fileContents) {
    return new ConanFile(fileContents);
  }

  private ConanFile(final List<String> contents) {
    ConanDependencyCategory currentContentCategory = null;
    for (String line : contents) {
      // Headers must match exactly, with no surrounding spaces; otherwise the line is treated as
      // content of the current section.
      ConanDependencyCategory contentCategory = ConanDependencyCategory.fromString(line);
      if (contentCategory != null) {
        currentContentCategory = contentCategory;
      }
      else if (!DEPENDENCY_CATEGORIES_TO_IGNORE.contains(currentContentCategory)) {
        resolveDependency(currentContentCategory, line);
      }
    }
    // drop requires entries whose name also appears in full_requires
    removeDuplicatedComponents(requires, fullRequires);
  }

  private void resolveDependency(final ConanDependencyCategory contentCategory,
                                 final String line)
  {
    if (contentCategory != null) {
      if (ConanDependencyCategory.REQUIRES.equals(contentCategory)) {
        addDependencySafely(requires, ConanDependency.fromString(line));
      }
      if (ConanDependencyCategory.BUILD_REQUIRES.equals(contentCategory)) {
        addDependencySafely(buildRequires, ConanDependency.fromString(line));
      }
      if (ConanDependencyCategory.GENERATORS.equals(contentCategory)) {
        addElementIfNotExist(line, generators);
      }
      if (ConanDependencyCategory.OPTIONS.equals(contentCategory)) {
        addElementIfNotExist(line, options);
      }
      if (ConanDependencyCategory.IMPORTS.equals(contentCategory)) {
        addElementIfNotExist(line, imports);
      }
      if (ConanDependencyCategory.FULL_REQUIRES.equals(contentCategory)) {
        addDependencySafely(fullRequires, ConanDependency.fromString(line));
      }
    }
  }

  /**
   * Raw lines are stored untrimmed, so the same entry with different spacing is stored twice, and
   * a blank line is stored once per list.
   */
  private void addElementIfNotExist(final String line, final List<String> elements) {
    if (!elements.contains(line)) {
      elements.add(line);
    }
  }

  /**
   * Drops lines that do not parse, and exact duplicates, since ConanDependency equality compares
   * name, version, owner and channel.
   */
  private void addDependencySafely(final List<ConanDependency> dependencies,
                                   final ConanDependency dependency)
  {
    if (dependency != null && !dependencies.contains(dependency)) {
      dependencies.add(dependency);
    }
  }

  /**
   * Matches on name only, so "zlib/1.2.11" in requires is removed when full_requires has zlib at
   * any version.
   */
  private void removeDuplicatedComponents(final List<ConanDependency> requires,
                                          final List<ConanDependency> fullRequires)
  {
    requires.removeIf(dependency -> fullRequires.stream()
        .anyMatch(fullDependency -> dependency.name.equals(fullDependency.name)));
  }
}
