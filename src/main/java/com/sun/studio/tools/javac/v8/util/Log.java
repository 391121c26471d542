package com.sun.studio.tools.javac.v8.util;

import java.io.PrintWriter;

/** Where the compiler's diagnostics go: the writer put under outKey, else System.err. */
public class Log {
    private static final Context.Key logKey = new Context.Key();

    /** The key of the PrintWriter for diagnostics. */
    public static final Context.Key outKey = new Context.Key();

    public static Log instance(Context context) {
        Log instance = (Log) context.get(logKey);
        if (instance == null)
            context.put(logKey, instance = new Log(context));
        return instance;
    }

    public final PrintWriter out;

    private Log(Context context) {
        PrintWriter w = (PrintWriter) context.get(outKey);
        out = w != null ? w : new PrintWriter(System.err, true);
    }

    public void error(String file, int line, String msg) {
        out.println(file + ":" + line + ": " + msg);
        out.flush();
    }

    public void note(String msg) {
        out.println(msg);
        out.flush();
    }
}
