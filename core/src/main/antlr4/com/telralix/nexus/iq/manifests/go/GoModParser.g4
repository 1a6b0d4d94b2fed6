/*
 * The directives of a go.mod file that remediation reads: module, go, require, exclude and replace,
 * each as one line or as a parenthesised block.
 */
parser grammar GoModParser;

options { tokenVocab = GoModLexer; }

goModTree : directive* EOF;

directive
  : moduleDirective
  | goDirective
  | requireDirective
  | excludeDirective
  | replaceDirective
  ;

moduleDirective : MODULE modulePath;

modulePath : MODULE_PATH;

version : VERSION;

goDirective : GO goVersion;

goVersion : GO_VERSION;

requireDirective : REQUIRE (requireSpec | LPAREN requireSpec* RPAREN);

requireSpec : modulePath version;

excludeDirective : EXCLUDE (excludeSpec | LPAREN excludeSpec* RPAREN);

excludeSpec : modulePath version;

replaceDirective : REPLACE (replaceSpec | LPAREN replaceSpec* RPAREN);

replaceSpec : modulePath version? ARROW (filePath | modulePath version);

filePath : FILE_PATH;
