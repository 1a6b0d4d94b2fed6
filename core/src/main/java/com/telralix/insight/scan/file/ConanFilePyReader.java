package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.ConanDependencyCategory;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the references of a conanfile.py recipe into conanfile.txt form: those of
 * {@code requires = ...} and {@code self.requires(...)} go to [requires], those of
 * {@code build_requires}/{@code tool_requires} to [build_requires]. A declaration may span lines
 * up to its closing bracket.
 */
class ConanFilePyReader
    implements ManifestFileReader
{
  private static final Pattern DECLARATION = Pattern.compile("\\b(build_requires|tool_requires|requires)\\b\\s*[=(]");

  private static final Pattern QUOTED = Pattern.compile("[\"']([^\"']+/[^\"']+)[\"']");

  /** A comment starts at a '#' outside quotes; one inside, as in "zlib/1.2.13#rev", belongs to the string. */
  private static final Pattern COMMENT = Pattern.compile("^((?:[^#\"']|\"[^\"]*\"|'[^']*')*)#.*$");

  @Override
  public List<String> readLines(final TFile file) {
    final List<String> requires = new ArrayList<>();
    final List<String> buildRequires = new ArrayList<>();
    List<String> current = null;
    int depth = 0;
    for (final String raw : FileUtils.readLines(file)) {
      final String line = COMMENT.matcher(raw).replaceAll("$1");
      final Matcher declaration = DECLARATION.matcher(line);
      if (current == null && declaration.find()) {
        current = "requires".equals(declaration.group(1)) ? requires : buildRequires;
        depth = 0;
      }
      if (current == null) {
        continue;
      }
      final Matcher quoted = QUOTED.matcher(line);
      while (quoted.find()) {
        current.add(quoted.group(1).trim());
      }
      depth += count(line, '(') + count(line, '[') - count(line, ')') - count(line, ']');
      if (depth <= 0) {
        current = null;
      }
    }
    final List<String> lines = new ArrayList<>();
    lines.add(ConanDependencyCategory.REQUIRES.categoryMarker);
    lines.addAll(requires);
    lines.add(ConanDependencyCategory.BUILD_REQUIRES.categoryMarker);
    lines.addAll(buildRequires);
    return lines;
  }

  private static int count(final String line, final char c) {
    return (int) line.chars().filter(ch -> ch == c).count();
  }
}
