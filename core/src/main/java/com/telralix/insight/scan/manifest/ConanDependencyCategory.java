/*
 * Lists the bracketed section headers of a Conan text file, such as "[requires]", and maps a line
 * to its section by exact string match. fromString returns null for null or any other line, and
 * ConanFile relies on that to tell section headers from content lines.
 */
package com.telralix.insight.scan.manifest;

import java.util.EnumSet;

public enum ConanDependencyCategory
{
  REQUIRES("[requires]"), BUILD_REQUIRES("[build_requires]"), GENERATORS(
      "[generators]"), OPTIONS("[options]"), IMPORTS("[imports]"), SETTINGS(
      "[settings]"), RECIPE_HASH("[recipe_hash]"), ENV("[env]"), FULL_REQUIRES(
      "[full_requires]"), FULL_OPTIONS("[full_options]"), FULL_SETTINGS("[full_settings]");

  public final String categoryMarker;

  ConanDependencyCategory(final String categoryMarker) {
    this.categoryMarker = categoryMarker;
  }

  public static ConanDependencyCategory fromString(final String categoryMarker) {
    if (categoryMarker != null) {
      for (ConanDependencyCategory category : EnumSet.allOf(ConanDependencyCategory.class)) {
        if (category.categoryMarker.equals(categoryMarker)) {
          return category;
        }
      }
    }
    return null;
  }
}
