package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a gradle.properties file into a BuildModel that holds only properties, one per
 * "name=value" or "name: value" line, each located at its value. Comment lines (# or !) and blank
 * lines are skipped.
 */
public class PropertiesFileReader
{
  private static final Pattern PROPERTY_LINE = Pattern.compile("^\\s*([^#!=:\\s][^=:\\s]*)\\s*[=:\\s]\\s*(.*?)\\s*$");

  public BuildModel read(final Path propertiesFile) throws IOException {
    BuildModel model = new BuildModel();
    model.setBuildFile(propertiesFile.toFile());

    List<String> lines = Files.readAllLines(propertiesFile);
    for (int i = 0; i < lines.size(); i++) {
      Matcher matcher = PROPERTY_LINE.matcher(lines.get(i));
      if (matcher.matches()) {
        Property property = new Property(model, matcher.group(1), matcher.group(2));
        // Lines and columns are 1-based and the last column is exclusive, as the Groovy AST gives them.
        property.setLineNumber(i + 1)
            .setColumnNumber(matcher.start(2) + 1)
            .setLastLineNumber(i + 1)
            .setLastColumnNumber(matcher.end(2) + 1);
        model.addProperty(property);
      }
    }
    return model;
  }
}
