/*
 * Walks a go.mod parse tree and records each versioned module into a GoModel. Directive visits set
 * which list the following versions belong to, module-path visits remember the latest path, and
 * each version visit pairs that path with the version and its source position. The state is set
 * before descending into children, and a version is paired with whichever path was visited last,
 * so the order of nodes within a spec matters.
 */
package com.telralix.nexus.iq.manifests.go.parser;

import com.telralix.nexus.iq.manifests.go.GoModParser;
import com.telralix.nexus.iq.manifests.go.GoModParserBaseVisitor;
import com.telralix.nexus.iq.manifests.go.model.GoDependency;
import com.telralix.nexus.iq.manifests.go.model.GoModel;
import com.telralix.nexus.iq.manifests.go.model.GoModulePath;
import com.telralix.nexus.iq.manifests.go.model.GoVersion;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;

public class GoModVisitor
    extends GoModParserBaseVisitor<Void>
{
  private final GoModel goModel;
  private DirectiveContext directiveContext;
  private DirectiveSide directiveSide;
  private GoModulePath currentModulePath;

  public GoModVisitor(final GoModel goModel) {
    this.goModel = goModel;
  }

  @Override
  public Void visitRequireSpec(final GoModParser.RequireSpecContext ctx) {
    directiveContext = DirectiveContext.REQUIRE;
    return super.visitRequireSpec(ctx);
  }

  @Override
  public Void visitExcludeSpec(final GoModParser.ExcludeSpecContext ctx) {
    directiveContext = DirectiveContext.EXCLUDE;
    return super.visitExcludeSpec(ctx);
  }

  @Override
  public Void visitReplaceSpec(final GoModParser.ReplaceSpecContext ctx) {
    directiveContext = DirectiveContext.REPLACE;
    // Each replace spec starts on the left side, so a previous replace's right side does not carry
    // over into it.
    directiveSide = DirectiveSide.LEFT;
    return super.visitReplaceSpec(ctx);
  }

  @Override
  public Void visitTerminal(final TerminalNode node) {
    // The arrow token separates the replaced module from its replacement; everything visited after
    // it counts as the right side.
    if("=>".equals(node.getText())) {
      directiveSide = DirectiveSide.RIGHT;
    }
    return super.visitTerminal(node);
  }

  @Override
  public Void visitModulePath(final GoModParser.ModulePathContext ctx) {
    GoModulePath modulePath = new GoModulePath();
    modulePath.setPath(ctx.getText());
    modulePath.setLineNumber(extractLineNumber(ctx));
    modulePath.setStartColumnNumber(extractStartColumnNumber(ctx));
    modulePath.setEndColumnNumber(extractEndColumnNumber(ctx));
    // Kept for the next version visit and never cleared afterwards.
    currentModulePath = modulePath;
    return super.visitModulePath(ctx);
  }

  @Override
  public Void visitVersion(final GoModParser.VersionContext ctx) {
    GoVersion version = new GoVersion();
    version.setValue(ctx.getText());
    version.setLineNumber(extractLineNumber(ctx));
    version.setStartColumnNumber(extractStartColumnNumber(ctx));
    version.setEndColumnNumber(extractEndColumnNumber(ctx));

    switch (directiveContext) {
      case REQUIRE: {
        goModel.addRequiredDependency(new GoDependency(currentModulePath, version, goModel));
        break;
      }
      case EXCLUDE: {
        goModel.addExcludedDependency(new GoDependency(currentModulePath, version, goModel));
        break;
      }
      case REPLACE: {
        // Only the replacement's version is recorded; a left-hand version is ignored, and a
        // replacement with no version adds nothing.
        if(directiveSide == DirectiveSide.RIGHT)
          goModel.addReplacedDependency(new GoDependency(currentModulePath, version, goModel));
        break;
      }
      default: {}
    }
    return super.visitVersion(ctx);
  }

  private int extractLineNumber(final ParserRuleContext ctx) {
    return ctx.getStart().getLine();
  }

  private int extractStartColumnNumber(final ParserRuleContext ctx) {
    // Converts ANTLR's zero-based position into a one-based column.
    return ctx.getStart().getCharPositionInLine() + 1;
  }

  private int extractEndColumnNumber(final ParserRuleContext ctx) {
    Token startNode = ctx.getStart();
    // Gives the one-based column just past the token and measures only the first token of the
    // context. A token at position 22 spanning indexes 100 to 105 gives 22 + 5 + 2 = 29, while its
    // start column is 23.
    return startNode.getCharPositionInLine() + (startNode.getStopIndex() - startNode.getStartIndex()) + 2;
  }

  enum DirectiveSide {
    LEFT,
    RIGHT
  }

  enum DirectiveContext {
    REQUIRE,
    EXCLUDE,
    REPLACE
  }
}
