package com.sun.studio.tools.javac.v8.util;

/**
 * A source position packed into an int: the line above the low bits, the column in them, so that
 * a later position is a greater int. 0 is no position.
 */
public class Position {
    public static final int LINESHIFT = 12;
    public static final int COLUMNMASK = (1 << LINESHIFT) - 1;

    public static int make(int line, int column) {
        return (line << LINESHIFT) + Math.min(column, COLUMNMASK);
    }

    public static int line(int pos) {
        return pos >>> LINESHIFT;
    }

    public static int column(int pos) {
        return pos & COLUMNMASK;
    }
}
