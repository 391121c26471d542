package com.sun.studio.tools.javac.v8.util;

import java.util.HashSet;

/** A set of objects. */
public class Set extends HashSet {
    public void put(Object x) {
        add(x);
    }
}
