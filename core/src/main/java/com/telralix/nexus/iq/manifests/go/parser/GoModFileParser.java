/*
 * Turns go.mod files into GoModel instances. Each file is read whole, lexed and parsed with the
 * generated ANTLR grammar, and the resulting tree is walked by GoModVisitor, which fills a fresh
 * model. Failures are logged rather than thrown, so a caller gets null for a single file and
 * simply fewer models for a batch.
 */
package com.telralix.nexus.iq.manifests.go.parser;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.ManifestParserException;
import com.telralix.nexus.iq.manifests.go.GoModLexer;
import com.telralix.nexus.iq.manifests.go.GoModParser;
import com.telralix.nexus.iq.manifests.go.model.GoModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoModFileParser
    implements ManifestParser<GoModel>
{
  private static final Logger log = LoggerFactory.getLogger(GoModFileParser.class);

  /**
   * Throws ManifestParserException for unreadable input, for a root with no children (passing
   * along the root's exception, which may be null), and for a root that carries a recognition
   * exception.
   */
  @VisibleForTesting
  ParseTree getAbstractSyntaxTree(final Path filePath) {
    ANTLRInputStream input;
    try (BufferedReader reader = new BufferedReader(new FileReader(filePath.toFile()))) {
      input = new ANTLRInputStream(reader);
    } catch (IOException e) {
      throw new ManifestParserException(String.format("Error reading file: '%s': %s", filePath, e.getMessage()), e);
    }
    GoModLexer lexer = new GoModLexer(input);
    TokenStream tokens = new CommonTokenStream(lexer);
    GoModParser parser = new GoModParser(tokens);
    ParserRuleContext rootNode = parser.goModTree();
    if (rootNode.getChildCount() == 0) {
      throw new ManifestParserException("Empty abstract syntax tree", rootNode.exception);
    }
    else if (rootNode.exception != null) {
      throw new ManifestParserException("Invalid abstract syntax tree", rootNode.exception);
    }
    return rootNode;
  }

  @Override
  public GoModel convertToModel(final Path goModFile) {
    // Stays null when reading or parsing fails, because the catch below logs and swallows every
    // exception.
    GoModel model = null;

    try {
      ParseTree abstractSyntaxTree = getAbstractSyntaxTree(goModFile);
      model = new GoModel(goModFile.toFile());
      GoModVisitor eval = new GoModVisitor(model);
      eval.visit(abstractSyntaxTree);
    } catch (Exception e) {
      log.error("Go model could not be read from path: {}", goModFile, e);
    }

    return model;
  }

  @Override
  public List<GoModel> convertToModels(final Collection<Path> goModFiles) {
    // Files that fail are dropped by the null filter, so the result can be shorter than the input,
    // and the error log is their only trace.
    return goModFiles
        .stream()
        .map(this::convertToModel)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }
}
