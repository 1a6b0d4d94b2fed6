/*
 * Turns a properties file into a BuildModel holding only name/value properties, line by line, and
 * records each value's 1-based line and column span.
 */
package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Reads a gradle.properties file into a model holding only properties, each located at its value.
 * Comments (#, !) and lines without a separator are skipped; continuation lines are not joined.
 */
public class PropertiesFileReader
{
  public BuildModel read(final Path filePath) throws IOException {
    final BuildModel model = new BuildModel();
    model.setBuildFile(filePath.toFile());
    final List<String> lines = Files.readAllLines(filePath, StandardCharsets.UTF_8);
    for (int i = 0; i < lines.size(); i++) {
      final String line = lines.get(i);
      final String trimmed = line.trim();
      // The earlier of '=' and ':' splits the line, so "a:b=c" gives the name "a" and the value
      // "b=c".
      int separator = line.indexOf('=');
      final int colon = line.indexOf(':');
      if (separator < 0 || (colon >= 0 && colon < separator)) {
        separator = colon;
      }
      // The comment test uses the trimmed line, but the separator index is taken on the raw line,
      // so later substrings stay aligned with the original columns.
      if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!") || separator < 0) {
        continue;
      }
      final String value = line.substring(separator + 1).trim();
      // Trimming drops leading spaces, so the value is searched again after the separator; for "k
      // = v" the start is 4, giving column 5 and last column 6, while an empty value points just
      // past the separator.
      final int start = value.isEmpty() ? separator + 1 : line.indexOf(value, separator + 1);
      final Property property = new Property(model).setName(line.substring(0, separator).trim()).setValue(value);
      property.setLineNumber(i + 1)
          .setColumnNumber(start + 1)
          .setLastLineNumber(i + 1)
          .setLastColumnNumber(start + value.length() + 1);
      model.addProperty(property);
    }
    return model;
  }
}
