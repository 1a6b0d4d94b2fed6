package com.telralix.nexus.iq.manifests.maven;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.maven.model.InputLocation;
import org.apache.maven.model.InputSource;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3ReaderEx;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * Reads a pom file and calculates some extra locations, for example it is customary for properties to be formed like
 * so:
 * 
 * <pre>
 * &lt;properties&gt;
 * ...
 * &lt;myProperty&gt;10&lt;/myProperty&gt;
 * ...
 * &lt;/properties&gt;
 * </pre>
 * 
 * This reader automatically adds the input location (line & column) for some of the props in the resulting Model
 * object
 * 
 */
@ParametersAreNonnullByDefault
public class EnhancedMavenReader
{
  public static String PROPERTY_PREFIX = "properties.";

  /**
   * Reads the pom and adds property location information
   */
  public Model read(final Path pomPath) throws IOException, XmlPullParserException {
    // The reader only parses; property locations are added afterwards from a second, line-based
    // pass over the same file.
    try (final InputStream is = new FileInputStream(pomPath.toFile())) {
      MavenXpp3ReaderEx reader = new MavenXpp3ReaderEx();
      // Non-strict parse; the Ex reader records line and column locations, which the finders read
      // back through getLocation.
      Model model = reader.read(is, false, new InputSource());
      addPropertyLocations(model, pomPath);
      return model;
    }
  }

  /**
   * Adds property location information to the given Model object
   */
  private void addPropertyLocations(Model model, Path pomPath) throws IOException {
    Properties properties = model.getProperties();
    List<String> allLines = Files.readAllLines(pomPath);
    Map<String, InputLocation> locationMap = new HashMap<>();
    // Line numbers start at 1, like the parser's own locations. The column is index + 1, so a tag
    // at index 4 gives column 5.
    int lineNumber = 1;
    for (String line : allLines) {
      for (String property : properties.stringPropertyNames()) {
        String propTag = "</" + property + ">";
        int index = line.indexOf(propTag);
        if (index > -1) {
          // Only the closing tag is searched. If it appears on several lines, the later line
          // overwrites the earlier one in the map.
          locationMap.put(PROPERTY_PREFIX + property, new InputLocation(lineNumber, index + 1));
        }
      }
      lineNumber++;
    }
    for (Map.Entry<String, InputLocation> entry : locationMap.entrySet()) {
      model.setLocation(entry.getKey(), entry.getValue());
    }
  }
}
