package com.sun.studio.tools.javac.v8.util;

/** An enumeration over the compiler's lists. */
public interface Enumeration extends java.util.Enumeration {
}
