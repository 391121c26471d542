package com.sun.studio.tools.javac.v8;

import java.io.PrintWriter;

import org.eclipse.jdt.core.compiler.batch.BatchCompiler;

/** The command-line compiler: compiles with the Eclipse batch compiler. */
public class Main {
    /** The name the compiler is called by. */
    private final String ownName;
    private final PrintWriter out;

    public Main(String name) {
        this(name, new PrintWriter(System.err, true));
    }

    public Main(String name, PrintWriter out) {
        this.ownName = name;
        this.out = out;
    }

    /** Compiles with the given options and files; 0 when it compiled, 1 otherwise. */
    public int compile(String[] args) {
        boolean ok = BatchCompiler.compile(args, out, out, null);
        out.flush();
        return ok ? 0 : 1;
    }
}
