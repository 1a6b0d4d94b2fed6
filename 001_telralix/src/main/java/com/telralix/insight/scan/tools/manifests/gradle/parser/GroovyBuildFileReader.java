package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.GroovyCodeVisitor;
import org.codehaus.groovy.ast.builder.AstBuilder;
import org.codehaus.groovy.control.CompilePhase;

/**
 * Gradle build file reader
 */
public class GroovyBuildFileReader {

  /**
   * Reads the build file and returns the build model object
   *
   * @param buildFile the gradle build file
   * @return build model
   * @throws IOException will be thrown in case of build file reading problems
   */
  public BuildModel read(final Path buildFile) throws IOException {
    BuildModel buildModel = new BuildModel();
    buildModel.setBuildFile(buildFile.toFile());

    // Decoded as UTF-8 regardless of the platform default charset.
    byte[] encoded = Files.readAllBytes(buildFile);
    String codeAsText = new String(encoded, StandardCharsets.UTF_8);

    AstBuilder builder = new AstBuilder();
    // The tree is taken at the conversion phase, so it mirrors the script's syntax without later
    // compile phases.
    List<ASTNode> nodes = builder.buildFromString(CompilePhase.CONVERSION, codeAsText);

    // Each collector walks the same nodes again with a fresh visitor, all writing into buildModel;
    // configurations are collected before dependencies and properties.
    collectConfigurations(buildModel, nodes);

    collectDependencies(buildModel, nodes);

    collectProperties(buildModel, nodes);

    return buildModel;
  }

  private void collectConfigurations(final BuildModel buildModel,
                                     final List<ASTNode> nodes) {
    ConfigurationVisitor configurationVisitor = new ConfigurationVisitor(buildModel);
    walkTree(nodes, configurationVisitor);
    // Runs only after the whole tree has been visited.
    configurationVisitor.collectCompileScopeConfigurations();
  }

  private void collectProperties(final BuildModel buildModel,
                                 final List<ASTNode> nodes) {
    PropertyVisitor propertyVisitor = new PropertyVisitor(buildModel);
    walkTree(nodes, propertyVisitor);
  }

  private void collectDependencies(final BuildModel buildModel,
                                   final List<ASTNode> nodes) {
    DependencyVisitor dependenciesVisitor = new DependencyVisitor(buildModel);
    walkTree(nodes, dependenciesVisitor);
  }

  /**
   * Walks gradle build file's abstract syntax tree using specified visitor
   * @param nodes the top level nodes of the build file
   * @param visitor the visitor to apply
   */
  private void walkTree(final List<ASTNode> nodes, final GroovyCodeVisitor visitor) {
    for (ASTNode node: nodes) {
      // Anything held only inside a ClassNode never reaches a visitor.
      if (node instanceof ClassNode) {
          // class nodes are skipped
        continue;
      }
      node.visit(visitor);
    }
  }
}
