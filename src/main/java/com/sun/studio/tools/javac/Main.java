/*
 * Exposes the compiler as an in-process call and as a command-line entry point. Each compile call
 * builds a fresh v8 compiler named "javac", optionally routing diagnostics to a given writer, and
 * returns its exit code, which main passes to System.exit. A static initializer turns on
 * assertions for the compiler package.
 */
package com.sun.studio.tools.javac;

import java.io.PrintWriter;

/**
 * This class provides an API entry point to the compiler.
 */
public class Main {

    /** Compile in-process using the specified arguments.
     *  @param args  The compiler arguments.
     *  @return A return code as would be returned from command-line compile.
     */
    public static int compile(String[] args) {
	com.sun.studio.tools.javac.v8.Main compiler =
	    new com.sun.studio.tools.javac.v8.Main("javac");
	return compiler.compile(args);
    }

    /** Compile in-process using the specified arguments.
     *  @param args  The compiler arguments.
     *  @param out   The output stream for diagnostics.
     *  @return A return code as would be returned from command-line compile.
     */
    public static int compile(String[] args, PrintWriter out) {
	com.sun.studio.tools.javac.v8.Main compiler =
	    new com.sun.studio.tools.javac.v8.Main("javac", out);
	return compiler.compile(args);
    }

    public static void main(String[] args) {
        System.exit(compile(args));
    }

    // Enable assertions for the compiler package
    static {
        // A null loader means the bootstrap loader, which is skipped. This runs during class
        // initialization, before compiler classes are loaded, because a package assertion setting
        // affects only classes initialized afterwards.
        ClassLoader loader = Main.class.getClassLoader();
        if (loader != null) loader.setPackageAssertionStatus("com.sun.studio.tools.javac", true);
    }
}
