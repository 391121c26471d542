package com.sun.studio.tools.javac.v8.code;

/** The kinds of symbols. */
public interface Kinds {
    int PCK = 1;
    int TYP = 1 << 1;
    int VAR = 1 << 2;
    int MTH = 1 << 4;
}
