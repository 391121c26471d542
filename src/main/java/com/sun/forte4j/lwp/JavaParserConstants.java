package com.sun.forte4j.lwp;

/** Token literal values and constants. */
public interface JavaParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int LINE_COMMENT_BEGIN = 7;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT_BEGIN = 8;
  /** RegularExpression Id. */
  int BREAK = 9;
  /** RegularExpression Id. */
  int CASE = 10;
  /** RegularExpression Id. */
  int CATCH = 11;
  /** RegularExpression Id. */
  int CONST = 12;
  /** RegularExpression Id. */
  int CONTINUE = 13;
  /** RegularExpression Id. */
  int _DEFAULT = 14;
  /** RegularExpression Id. */
  int DO = 15;
  /** RegularExpression Id. */
  int ELSE = 16;
  /** RegularExpression Id. */
  int FALSE = 17;
  /** RegularExpression Id. */
  int FINALLY = 18;
  /** RegularExpression Id. */
  int FOR = 19;
  /** RegularExpression Id. */
  int GOTO = 20;
  /** RegularExpression Id. */
  int IF = 21;
  /** RegularExpression Id. */
  int IMPORT = 22;
  /** RegularExpression Id. */
  int INSTANCEOF = 23;
  /** RegularExpression Id. */
  int NEW = 24;
  /** RegularExpression Id. */
  int NULL = 25;
  /** RegularExpression Id. */
  int RETURN = 26;
  /** RegularExpression Id. */
  int SUPER = 27;
  /** RegularExpression Id. */
  int SWITCH = 28;
  /** RegularExpression Id. */
  int THIS = 29;
  /** RegularExpression Id. */
  int THROW = 30;
  /** RegularExpression Id. */
  int TRUE = 31;
  /** RegularExpression Id. */
  int TRY = 32;
  /** RegularExpression Id. */
  int WHILE = 33;
  /** RegularExpression Id. */
  int BOOLEAN = 34;
  /** RegularExpression Id. */
  int BYTE = 35;
  /** RegularExpression Id. */
  int CHAR = 36;
  /** RegularExpression Id. */
  int DOUBLE = 37;
  /** RegularExpression Id. */
  int FLOAT = 38;
  /** RegularExpression Id. */
  int SHORT = 39;
  /** RegularExpression Id. */
  int INT = 40;
  /** RegularExpression Id. */
  int LONG = 41;
  /** RegularExpression Id. */
  int VOID = 42;
  /** RegularExpression Id. */
  int CLASS = 43;
  /** RegularExpression Id. */
  int EXTENDS = 44;
  /** RegularExpression Id. */
  int IMPLEMENTS = 45;
  /** RegularExpression Id. */
  int INTERFACE = 46;
  /** RegularExpression Id. */
  int PACKAGE = 47;
  /** RegularExpression Id. */
  int ABSTRACT = 48;
  /** RegularExpression Id. */
  int PRIVATE = 49;
  /** RegularExpression Id. */
  int PROTECTED = 50;
  /** RegularExpression Id. */
  int PUBLIC = 51;
  /** RegularExpression Id. */
  int FINAL = 52;
  /** RegularExpression Id. */
  int NATIVE = 53;
  /** RegularExpression Id. */
  int STATIC = 54;
  /** RegularExpression Id. */
  int SYNCHRONIZED = 55;
  /** RegularExpression Id. */
  int TRANSIENT = 56;
  /** RegularExpression Id. */
  int VOLATILE = 57;
  /** RegularExpression Id. */
  int STRICTFP = 58;
  /** RegularExpression Id. */
  int THROWS = 59;
  /** RegularExpression Id. */
  int IDENTIFIER = 60;
  /** RegularExpression Id. */
  int ID = 61;
  /** RegularExpression Id. */
  int LETTER = 62;
  /** RegularExpression Id. */
  int DIGIT = 63;
  /** RegularExpression Id. */
  int ID_IN_COMMENT_STRING = 64;
  /** RegularExpression Id. */
  int LINE_COMMENT = 66;
  /** RegularExpression Id. */
  int STRING_LITERAL = 67;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT = 68;
  /** RegularExpression Id. */
  int COMMA = 70;
  /** RegularExpression Id. */
  int SEMICOLON = 71;
  /** RegularExpression Id. */
  int DOT = 72;
  /** RegularExpression Id. */
  int LSQUARE = 73;
  /** RegularExpression Id. */
  int RSQUARE = 74;
  /** RegularExpression Id. */
  int LBRACE = 75;
  /** RegularExpression Id. */
  int RBRACE = 76;
  /** RegularExpression Id. */
  int LPAREN = 77;
  /** RegularExpression Id. */
  int RPAREN = 78;
  /** RegularExpression Id. */
  int ASSIGN = 79;
  /** RegularExpression Id. */
  int STRING_LITERAL_BEGIN = 80;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 1;
  /** Lexical state. */
  int IN_MULTI_LINE_COMMENT = 2;
  /** Lexical state. */
  int IN_STRING_LITERAL = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"/**/\"",
    "\"//\"",
    "\"/*\"",
    "\"break\"",
    "\"case\"",
    "\"catch\"",
    "\"const\"",
    "\"continue\"",
    "\"default\"",
    "\"do\"",
    "\"else\"",
    "\"false\"",
    "\"finally\"",
    "\"for\"",
    "\"goto\"",
    "\"if\"",
    "\"import\"",
    "\"instanceof\"",
    "\"new\"",
    "\"null\"",
    "\"return\"",
    "\"super\"",
    "\"switch\"",
    "\"this\"",
    "\"throw\"",
    "\"true\"",
    "\"try\"",
    "\"while\"",
    "\"boolean\"",
    "\"byte\"",
    "\"char\"",
    "\"double\"",
    "\"float\"",
    "\"short\"",
    "\"int\"",
    "\"long\"",
    "\"void\"",
    "\"class\"",
    "\"extends\"",
    "\"implements\"",
    "\"interface\"",
    "\"package\"",
    "\"abstract\"",
    "\"private\"",
    "\"protected\"",
    "\"public\"",
    "\"final\"",
    "\"native\"",
    "\"static\"",
    "\"synchronized\"",
    "\"transient\"",
    "\"volatile\"",
    "\"strictfp\"",
    "\"throws\"",
    "<IDENTIFIER>",
    "<ID>",
    "<LETTER>",
    "<DIGIT>",
    "<ID_IN_COMMENT_STRING>",
    "<token of kind 65>",
    "<LINE_COMMENT>",
    "\"\\\"\"",
    "\"*/\"",
    "<token of kind 69>",
    "\",\"",
    "\";\"",
    "\".\"",
    "\"[\"",
    "\"]\"",
    "\"{\"",
    "\"}\"",
    "\"(\"",
    "\")\"",
    "\"=\"",
    "\"\\\"\"",
    "\"\\\'\"",
    "<token of kind 82>",
  };

}
