/*
 * Models one section of Ruby gem dependency text, headed PATH, GIT or GEM, and parses its lines
 * into RubyGemsDependency entries. The constructor is private, so a section can only be created
 * through fromFileContents, which checks the header first.
 */
package com.telralix.insight.scan.file.ruby;

import com.telralix.insight.scan.file.RubyGemsProcessor;

import java.util.ArrayList;
import java.util.List;

public class Section {

  public static final String PATH = "PATH";
  public static final String GIT = "GIT";
  public static final String GEM = "GEM";

  private final String header;
  /**
   * An ArrayList keeps the parsed dependencies in line order and keeps repeated entries, unlike
   * the set in the CocoaPods section.
   */
  private final List<RubyGemsProcessor.RubyGemsDependency> dependencies = new ArrayList<>();

  private Section(final String header,
                  final List<String> dependencies) {
    this.header = header;
    addDependencies(dependencies);
  }

  public static Section fromFileContents(final String header,
                                         final List<String> dependencies) {
    // The header must match exactly, so a null header, an unknown one or a different case such as
    // "gem" yields null, and callers must check for it.
    if (header != null && (header.equals(PATH) || header.equals(GIT) || header.equals(GEM))) {
      return new Section(header, dependencies);
    }
    return null;
  }

  private void addDependencies(final List<String> dependencies) {
    for (String dep : dependencies) {
      RubyGemsProcessor.RubyGemsDependency dependency = RubyGemsProcessor.RubyGemsDependency.fromString(dep);
      // Lines that fromString cannot parse come back null and are left out.
      if (dependency != null) {
        this.dependencies.add(dependency);
      }
    }
  }

  public String getHeader() {
    return header;
  }

  public List<RubyGemsProcessor.RubyGemsDependency> getDependencies() {
    return dependencies;
  }
}
