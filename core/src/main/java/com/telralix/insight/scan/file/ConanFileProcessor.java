/*
 * Builds conanfile.txt-style text from a Conan file. process reads lines through the supplied
 * ManifestFileReader, parses them with ConanFile, then appends the requires, build requires and
 * full requires sections in that order. append keeps only references whose names the FileVisitor
 * accepts.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.ConanDependency;
import com.telralix.insight.scan.manifest.ConanDependencyCategory;
import com.telralix.insight.scan.manifest.ConanFile;

import de.schlichtherle.truezip.file.TFile;

import java.util.List;

import org.slf4j.Logger;

/**
 * A processor for Conan files (conanfile.txt, conaninfo.txt, conanfile.py): the output holds the
 * [requires], [build_requires] and [full_requires] references, without generators, options,
 * settings or imports.
 */
public class ConanFileProcessor
{
  private final Logger log;

  private final FileVisitor fileVisitor;

  private final ManifestFileReader manifestFileReader;

  public ConanFileProcessor(final FileVisitor fileVisitor, final ManifestFileReader manifestFileReader) {
    this.fileVisitor = fileVisitor;
    // Uses the visitor's logger, so this processor's debug lines go to the same log as the rest of
    // the scan.
    this.log = fileVisitor.log;
    this.manifestFileReader = manifestFileReader;
  }

  public String process(final TFile file) {
    log.debug("Processing Conan file: {}", file.getAbsolutePath());
    final ConanFile conanFile = ConanFile.fromFileContents(manifestFileReader.readLines(file));
    final StringBuilder sb = new StringBuilder();
    append(sb, ConanDependencyCategory.REQUIRES, conanFile.requires);
    append(sb, ConanDependencyCategory.BUILD_REQUIRES, conanFile.buildRequires);
    append(sb, ConanDependencyCategory.FULL_REQUIRES, conanFile.fullRequires);
    // When no reference survives filtering, the result is an empty string.
    return sb.toString();
  }

  /**
   * A section whose references are all filtered out is left out.
   */
  private void append(final StringBuilder sb, final ConanDependencyCategory category,
                      final List<ConanDependency> dependencies)
  {
    // References are collected apart from sb so the category marker is written only above kept
    // lines; two requires with one excluded give the marker plus one line.
    final StringBuilder section = new StringBuilder();
    for (final ConanDependency dependency : dependencies) {
      if (fileVisitor.includeResourceName(dependency.name)) {
        section.append(dependency.getConanDependencyString()).append('\n');
      }
      else {
        log.debug("Excluding Conan dependency {}", dependency.name);
      }
    }
    if (section.length() > 0) {
      sb.append(category.categoryMarker).append('\n').append(section);
    }
  }
}
