/*
 * Reads a Groovy build script as UTF-8 text, either from a plain path or from a TFile, and parses
 * it into an AST without running it. It then makes three passes over the same nodes, each with a
 * fresh visitor that has its own method stack. In order, the passes collect configurations, then
 * dependencies, then properties. The passes share only the BuildModel they write into, and the
 * filled model is returned.
 */
package com.telralix.insight.scan.tools.manifests.gradle.parser;

import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.GroovyCodeVisitor;
import org.codehaus.groovy.ast.builder.AstBuilder;
import org.codehaus.groovy.control.CompilePhase;

public class GroovyBuildFileReader
{

  public BuildModel read(final Path filePath) throws IOException {
    byte[] encoded = Files.readAllBytes(filePath);
    String codeAsText = new String(encoded, StandardCharsets.UTF_8);
    // The model keeps the path as a File, so both read methods pass the same type on.
    return buildAstAndPopulateModel(filePath.toFile(), codeAsText);
  }

  public BuildModel read(TFile file) throws IOException {
    // Try-with-resources closes the stream whether or not decoding or parsing throws.
    try (InputStream fileInputStream = TFileUtils.openInputStream(file)) {
      String codeAsText = IOUtils.toString(fileInputStream, StandardCharsets.UTF_8);
      return buildAstAndPopulateModel(file, codeAsText);
    }
  }

  private BuildModel buildAstAndPopulateModel(final File buildFile, final String codeAsText) {
    BuildModel model = new BuildModel();
    model.setBuildFile(buildFile);

    AstBuilder builder = new AstBuilder();
    // CONVERSION stops once source has become AST nodes, so the script is only parsed, never
    // compiled further or executed; a syntax error surfaces as an exception from here.
    List<ASTNode> astNodes = builder.buildFromString(CompilePhase.CONVERSION, codeAsText);

    // Configurations go first, so the compile-scope set is complete before any dependency is
    // added.
    collectConfigurations(model, astNodes);
    collectDependencies(model, astNodes);
    collectProperties(model, astNodes);

    return model;
  }

  private void collectConfigurations(BuildModel model, List<ASTNode> astNodes) {
    ConfigurationVisitor configurationVisitor = new ConfigurationVisitor(model);
    walkTree(astNodes, configurationVisitor);
    // Must follow the walk, because it reads the extendsFrom map that the walk fills.
    configurationVisitor.collectCompileScopeConfigurations();
  }

  private void collectProperties(BuildModel model, List<ASTNode> astNodes) {
    PropertyVisitor propertyVisitor = new PropertyVisitor(model);
    walkTree(astNodes, propertyVisitor);
  }

  private void collectDependencies(BuildModel model, List<ASTNode> astNodes) {
    DependencyVisitor dependenciesVisitor = new DependencyVisitor(model);
    walkTree(astNodes, dependenciesVisitor);
  }

  /**
   * Walk the entire tree for the build.gradle and collect different nodes and visit them.
   */
  private void walkTree(List<ASTNode> nodes, GroovyCodeVisitor visitor) {
    for (ASTNode node : nodes) {
      // avoid visiting class nodes
      if (node instanceof ClassNode) {
        continue;
      }
      node.visit(visitor);
    }
  }
}
