package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;

import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will help us to parse gradle build file which uses groovy DSL.
 *
 */
public class GroovyBuildFileParser
{

  private static final Logger log = LoggerFactory.getLogger(GroovyBuildFileParser.class);

  /**
   * This method takes a build file as a filepath and converts it to a BuildModel.
   */
  public BuildModel convertToModel(Path buildFile) {
    // Stays null on any failure. Errors are logged and never thrown to the caller.
    BuildModel model = null;

    try {
      // Chosen by path suffix only: ".properties" is read as a properties file, and every other
      // path is parsed as Groovy build script.
      if (buildFile.toString().endsWith(".properties")) {
        model = new PropertiesFileReader().read(buildFile);
      } else {
        model = new GroovyBuildFileReader().read(buildFile);
      }
    }
    catch (NoSuchFileException e) {
      log.error("Path not found: {}", buildFile, e);
    }
    catch (Exception e) {
      log.error("Given path could not be read as Gradle model: {}", buildFile, e);
    }
    return model;
  }

  /**
   * Converts a collection of paths to a build file to buildModels.
   */
  public List<BuildModel> convertToModels(final Collection<Path> buildFiles) {
    // Files that failed are dropped, so the result can be shorter than the input; the order of the
    // rest is kept.
    return buildFiles.stream().map(this::convertToModel).filter(Objects::nonNull).collect(Collectors.toList());
  }
}
