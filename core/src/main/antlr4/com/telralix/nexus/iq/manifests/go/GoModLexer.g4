/*
 * Tokens of a go.mod file. Module paths and versions are single tokens, so a parser context's start
 * token spans the whole path or version (GoModVisitor reads its columns from that token alone).
 */
lexer grammar GoModLexer;

MODULE : 'module';
GO : 'go';
REQUIRE : 'require';
EXCLUDE : 'exclude';
REPLACE : 'replace';

ARROW : '=>';
LPAREN : '(';
RPAREN : ')';

// A module version: v1.2.3, v1.2.3-rc.1, v2.0.0+incompatible or a pseudo-version such as
// v0.0.0-20170915032832-14c0d48ead0c. Listed before MODULE_PATH, which wins only when it is longer.
VERSION : 'v' DIGIT+ ('.' DIGIT+)* ([-+] [0-9A-Za-z.+\-]*)?;

// The language version of the go directive: 1.21, 1.21.0, 1.22rc1.
GO_VERSION : DIGIT+ ('.' DIGIT+)* ([a-z]+ DIGIT*)?;

LINE_COMMENT : '//' ~[\r\n]* -> skip;

// A local directory on the right of "=>": ./x, ../x or an absolute path.
FILE_PATH : ('./' | '../' | '/') ~[ \t\r\n]*;

MODULE_PATH : [A-Za-z0-9_~] [A-Za-z0-9._~/+\-]*;

WS : [ \t\r\n]+ -> skip;

fragment DIGIT : [0-9];
