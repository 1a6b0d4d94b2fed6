/*
 * Default visitor over a go.mod parse tree in which every rule method just calls visitChildren, so
 * a subclass overrides only the rules it cares about and the rest are walked through.
 * visitChildren, inherited from AbstractParseTreeVisitor, visits each child in order and combines
 * results with aggregateResult, which by default keeps the last child's result, starting from
 * defaultResult, which is null unless overridden.
 */
package com.telralix.nexus.iq.manifests.go;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

public class GoModParserBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements GoModParserVisitor<T> {
	/**
	 * The root rule; visiting it with no overrides walks the whole tree and returns null.
	 */
	@Override public T visitGoModTree(GoModParser.GoModTreeContext ctx) { return visitChildren(ctx); }
	@Override public T visitDirective(GoModParser.DirectiveContext ctx) { return visitChildren(ctx); }
	@Override public T visitModuleDirective(GoModParser.ModuleDirectiveContext ctx) { return visitChildren(ctx); }
	@Override public T visitModulePath(GoModParser.ModulePathContext ctx) { return visitChildren(ctx); }
	@Override public T visitVersion(GoModParser.VersionContext ctx) { return visitChildren(ctx); }
	@Override public T visitGoDirective(GoModParser.GoDirectiveContext ctx) { return visitChildren(ctx); }
	@Override public T visitGoVersion(GoModParser.GoVersionContext ctx) { return visitChildren(ctx); }
	@Override public T visitRequireDirective(GoModParser.RequireDirectiveContext ctx) { return visitChildren(ctx); }
	@Override public T visitRequireSpec(GoModParser.RequireSpecContext ctx) { return visitChildren(ctx); }
	@Override public T visitExcludeDirective(GoModParser.ExcludeDirectiveContext ctx) { return visitChildren(ctx); }
	@Override public T visitExcludeSpec(GoModParser.ExcludeSpecContext ctx) { return visitChildren(ctx); }
	@Override public T visitReplaceDirective(GoModParser.ReplaceDirectiveContext ctx) { return visitChildren(ctx); }
	@Override public T visitReplaceSpec(GoModParser.ReplaceSpecContext ctx) { return visitChildren(ctx); }
	@Override public T visitFilePath(GoModParser.FilePathContext ctx) { return visitChildren(ctx); }
}
