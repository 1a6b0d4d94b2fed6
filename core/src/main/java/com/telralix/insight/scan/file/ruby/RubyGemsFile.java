package com.telralix.insight.scan.file.ruby;

import java.util.ArrayList;
import java.util.List;

/**
 * A Gemfile.lock as its PATH, GIT and GEM sections: a header line, the dependency lines, and an
 * empty line that ends the section.
 */
public class RubyGemsFile {
  private final List<Section> sections = new ArrayList<>();

  /**
   * Lines before the first header, and sections with another header, are skipped.
   */
  public static RubyGemsFile fromFileContents(final List<String> lines) {
    final RubyGemsFile file = new RubyGemsFile();
    String header = null;
    List<String> dependencies = new ArrayList<>();
    for (final String line : lines) {
      if (header == null) {
        header = line.trim().isEmpty() ? null : line.trim();
      }
      else if (line.isEmpty()) {
        file.add(header, dependencies);
        header = null;
        dependencies = new ArrayList<>();
      }
      else {
        dependencies.add(line);
      }
    }
    if (header != null) {
      file.add(header, dependencies);
    }
    return file;
  }

  private void add(final String header, final List<String> dependencies) {
    final Section section = Section.fromFileContents(header, dependencies);
    if (section != null) {
      sections.add(section);
    }
  }

  public List<Section> getSections() {
    return sections;
  }
}
