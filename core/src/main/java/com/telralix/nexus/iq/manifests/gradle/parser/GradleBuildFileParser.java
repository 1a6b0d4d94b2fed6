/*
 * Adapts the Groovy build file parser to the ManifestParser contract: single-file and batch
 * conversion are both passed straight through to one inner parser, so this class adds no parsing
 * logic of its own.
 */
package com.telralix.nexus.iq.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.parser.GroovyBuildFileParser;
import com.telralix.nexus.iq.manifests.ManifestParser;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * Extracts the build file model of a Gradle build file by delegating to {@link GroovyBuildFileParser}.
 */
public class GradleBuildFileParser
    implements ManifestParser<BuildModel>
{
  /**
   * Created once per instance and reused for every call.
   */
  private final GroovyBuildFileParser innerParser = new GroovyBuildFileParser();

  @Override
  public BuildModel convertToModel(final Path buildFile) {
    return innerParser.convertToModel(buildFile);
  }

  @Override
  public List<BuildModel> convertToModels(final Collection<Path> buildFiles) {
    return innerParser.convertToModels(buildFiles);
  }
}
