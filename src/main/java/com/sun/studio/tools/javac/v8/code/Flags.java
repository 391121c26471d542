package com.sun.studio.tools.javac.v8.code;

/** Modifier flags of declarations, as in class files. */
public interface Flags {
    int PUBLIC = 1;
    int PRIVATE = 1 << 1;
    int PROTECTED = 1 << 2;
    int STATIC = 1 << 3;
    int FINAL = 1 << 4;
    int SYNCHRONIZED = 1 << 5;
    int VOLATILE = 1 << 6;
    int TRANSIENT = 1 << 7;
    int NATIVE = 1 << 8;
    int INTERFACE = 1 << 9;
    int ABSTRACT = 1 << 10;
    int STRICTFP = 1 << 11;

    /** A class entered but not yet attributed. */
    long UNATTRIBUTED = 0x10000000L;
}
