package com.telralix.nexus.iq.manifests.maven;

import com.telralix.nexus.iq.manifests.ManifestParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.maven.model.Model;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ManifestParser} converts pom files to Maven models.
 */
public class PomFileParser
    implements ManifestParser<Model>
{
  private static final Logger log = LoggerFactory.getLogger(PomFileParser.class);

  /**
   * Attempts to load the input path as a maven pom file.
   * 
   * @param pom File path to the pom file
   * @return pom file as a {@link Model}
   */
  @Override
  public Model convertToModel(final Path pom) {
    File pomFile = pom.toFile();
    // Stays null on any read or parse failure. The error is logged and not rethrown.
    Model model = null;
    try {
      model = new EnhancedMavenReader().read(pom);
      // Finders and updaters derive paths from the pom file, so it must be set here.
      model.setPomFile(pomFile);
    }
    catch (FileNotFoundException e) {
      log.error("Path not found: {}", pom, e);
    }
    catch (IOException e) {
      log.error("Error reading from path: {}", pom, e);
    }
    catch (XmlPullParserException e) {
      log.error("Given path could not be read as Maven model: {}", pom, e);
    }
    return model;
  }

  /**
   * @param buildFiles List of paths to pom files to be parsed into models
   * @return List of {@link Model}s successfully mapped from the given Paths
   */
  @Override
  public List<Model> convertToModels(Collection<Path> buildFiles) {
    // Unparseable poms are dropped, so the result may be shorter than the input.
    return buildFiles.stream()
        .map(this::convertToModel)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }
}
