package com.sun.studio.tools.javac.v8.code;

/** The tags of types; the primitive ones in the order of their names in TreeUtils. */
public interface TypeTags {
    int BYTE = 1;
    int CHAR = 2;
    int SHORT = 3;
    int INT = 4;
    int LONG = 5;
    int FLOAT = 6;
    int DOUBLE = 7;
    int BOOLEAN = 8;
    int VOID = 9;
    int CLASS = 10;
    int ARRAY = 11;
    int METHOD = 12;
    int PACKAGE = 13;
}
