/*
 * Declares one visit method per go.mod grammar rule, each taking that rule's parse-tree context
 * and returning a T, so a visitor can compute any value from a parsed file. The rules cover the
 * module, go, require, exclude and replace directives with their specs, paths and versions.
 */
package com.telralix.nexus.iq.manifests.go;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public interface GoModParserVisitor<T> extends ParseTreeVisitor<T> {
	T visitGoModTree(GoModParser.GoModTreeContext ctx);
	T visitDirective(GoModParser.DirectiveContext ctx);
	T visitModuleDirective(GoModParser.ModuleDirectiveContext ctx);
	T visitModulePath(GoModParser.ModulePathContext ctx);
	T visitVersion(GoModParser.VersionContext ctx);
	T visitGoDirective(GoModParser.GoDirectiveContext ctx);
	T visitGoVersion(GoModParser.GoVersionContext ctx);
	T visitRequireDirective(GoModParser.RequireDirectiveContext ctx);
	T visitRequireSpec(GoModParser.RequireSpecContext ctx);
	T visitExcludeDirective(GoModParser.ExcludeDirectiveContext ctx);
	T visitExcludeSpec(GoModParser.ExcludeSpecContext ctx);
	T visitReplaceDirective(GoModParser.ReplaceDirectiveContext ctx);
	T visitReplaceSpec(GoModParser.ReplaceSpecContext ctx);
	T visitFilePath(GoModParser.FilePathContext ctx);
}
