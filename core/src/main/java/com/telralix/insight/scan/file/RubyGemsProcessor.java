package com.telralix.insight.scan.file;

import com.telralix.insight.scan.file.ruby.RubyGemsFile;
import com.telralix.insight.scan.file.ruby.Section;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * A processor for Ruby Gems files.
 */
public class RubyGemsProcessor {
  private final Logger log;
  private final FileVisitor fileVisitor;

  public RubyGemsProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing gem file: {}", file.getAbsolutePath());

    // Sections are filtered before parsing, so the parser only sees PATH, GIT and GEM sections
    // that hold exact-version specs.
    final List<String> lines = filterSections(FileUtils.readLines(file));

    // parse
    final RubyGemsFile rubyGemsFile = RubyGemsFile.fromFileContents(lines);
    // filter
    filterSensitiveContent(rubyGemsFile);

    // write
    return toString(rubyGemsFile);
  }

  /**
   * Lines outside a PATH, GIT or GEM section are dropped. Each section that is kept is followed by
   * one empty line, even if it has no specs left.
   */
  private List<String> filterSections(final List<String> lines) {
    final List<String> sectionLines = new ArrayList<>();

    final ListIterator<String> iterator = lines.listIterator();
    while (iterator.hasNext()) {
      final String line = iterator.next().trim();
      if ("PATH".equals(line) || "GIT".equals(line) || "GEM".equals(line)) {
        filterDependenciesForSection(line, iterator, sectionLines);
      }
    }

    return sectionLines;
  }

  private void filterDependenciesForSection(final String sectionHeader,
                                            final ListIterator<String> iterator,
                                            final List<String> lines) {
    lines.add(sectionHeader);

    boolean emptyLine = false;
    // A section ends at the first empty line. Its other lines before "specs:" are read but never
    // copied to the result.
    while (iterator.hasNext() && !emptyLine) {
      final String line = iterator.next().trim();
      if ("specs:".equals(line)) {
        // skip the specs: line and just add the specs to the result
        // this is because the specs line is only valid if there
        // are specs within its section
        while (iterator.hasNext() && !emptyLine) {
          final String dependency = iterator.next();

          // Dependency lines are not trimmed, so their leading spaces carry through to the indent
          // level in fromString. Because of that, a line of only spaces does not end the section.
          if ("".equals(dependency)) {
            // end of the dependencies for this section
            emptyLine = true;
          } else if (containsExactVersion(dependency)) {
            lines.add(dependency);
          } else {
            // remove the ruby dependency
            log.debug("Excluding ruby gem dependency {}", dependency);
          }
        }
      }
    }

    // add the new line after every section in the file
    lines.add("");
  }

  /**
   * Accepts "rack (2.2.3)" and "rack (= 2.2.3)". Rejects a bare "rack" and range specs such as
   * "rack (>= 2.0)", because the space inside the parentheses fails the match.
   */
  private boolean containsExactVersion(final String dependency) {
    final Matcher matcher = DEPENDENCY_WITH_VERSION_PATTERN.matcher(dependency);
    return matcher.find();
  }

  private void filterSensitiveContent(final RubyGemsFile rubyGemsFile) {
    for (Section section : rubyGemsFile.getSections()) {

      final ListIterator<RubyGemsDependency> iterator = section.getDependencies().listIterator();
      while (iterator.hasNext()) {
        final RubyGemsDependency dependency = iterator.next();
        // Names the visitor rejects are removed in place through the iterator, so the section's
        // list shrinks while it is being walked.
        if (!fileVisitor.includeResourceName(dependency.getName())) {
          log.debug("Excluding ruby gem dependency {}", dependency);
          iterator.remove();
        }
      }
    }
  }

  /**
   * Every section is written with its header and a trailing blank line. A section whose
   * dependencies were all removed keeps its header but loses the "specs:" line.
   */
  public String toString(final RubyGemsFile rubyGemsFile) {
    final StringBuilder sb = new StringBuilder();

    for (Section section : rubyGemsFile.getSections()) {
      sb.append(section.getHeader()).append("\n");

      // if the section has no specs don't print the specs: header
      if (!section.getDependencies().isEmpty()) {
        sb.append("  ").append("specs:").append("\n");
        for (RubyGemsDependency dependency : section.getDependencies()) {
          sb.append(dependency.toString()).append("\n");
        }
      }

      sb.append("\n");
    }

    return sb.toString();
  }

  private static final Pattern DEPENDENCY_WITH_VERSION_PATTERN = Pattern.compile(
      "^(.*?)(\\s\\()(=\\s)?(\\S+\\))$");

  /**
   * Equality and hash use only name and version, so the same gem at two indent levels compares
   * equal.
   */
  public static final class RubyGemsDependency {
    private final String name;

    private final String version;
    private final int indentLevel;

    private RubyGemsDependency(final String name,
                               final String version,
                               final int indentLevel) {
      this.name = name;
      this.version = version;
      this.indentLevel = indentLevel;
    }

    /**
     * Returns a RubyGemsDependency from a line within a gemfile
     *
     * A line within a RubyGems file will be of one of the following forms:
     *
     * "  namespace (x.x.x)"
     * "  namespace (= x.x.x)"
     * "    namespace (a.b.c)"
     * "    namespace (= a.b.c)"
     *
     * Where namespace is the name of the gem and a.b.c is the version of the gem.
     *
     * The number of spaces at the beginning of the string are recorded as the
     * indentLevel of the dependency.
     *
     * @param line a line of a RubyGems file which should be in one of the formats
     *             detailed above.
     *
     * @return a representation of the RubyGemsDependency provided by the line. Otherwise
     *         null is returned.
     */
    public static RubyGemsDependency fromString(final String line) {
      // make sure the line has an exact version
      final Matcher matcher = DEPENDENCY_WITH_VERSION_PATTERN.matcher(line);
      if (!matcher.find()) {
        return null;
      }

      // the indent level is the number of leading whitespace characters
      final char[] chars = line.toCharArray();
      // Counts every leading whitespace character, so a tab adds one to the indent level just like
      // a space.
      int spaces = 0;
      for (char c : chars) {
        if (Character.isWhitespace(c)) {
          spaces++;
        } else {
          break;
        }
      }

      // The name is the text before the first "(", and the version is the text between the first
      // "(" and the first ")". For example, "    rack (= 2.2.3)" gives name "rack", version
      // "2.2.3" and indent level 4.
      final String name = line.substring(0, line.indexOf("(")).trim();
      String version = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
      if (version.startsWith("= ")) {
        version = version.substring(2);
      }

      return new RubyGemsDependency(
          name,
          version,
          spaces
      );
    }

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    @Override
    public boolean equals(final Object otherObject) {
      if (otherObject == this) {
        return true;
      }

      if (!(otherObject instanceof RubyGemsDependency)) {
        return false;
      }

      final RubyGemsDependency otherRubyGemsDependency = (RubyGemsDependency) otherObject;
      return Objects.equals(name, otherRubyGemsDependency.name)
          && Objects.equals(version, otherRubyGemsDependency.version);
    }

    @Override
    public int hashCode() {
      return Objects.hash(name, version);
    }

    @Override
    public String toString() {
      // Rebuilds the line from indent, name and version. "    rack (= 2.2.3)" at indent 4 is
      // written back as "    rack (2.2.3)", and at indent 6 it keeps the "= ".
      final StringBuilder sb = new StringBuilder();
      for (int i = 0; i < indentLevel; i++) {
        sb.append(" ");
      }
      sb.append(getName()).append(" (");
      // only add the = for dependencies indented more than 4 spaces
      if (indentLevel > 4) {
        sb.append("= ");
      }
      sb.append(getVersion()).append(")");
      return sb.toString();
    }
  }
}
