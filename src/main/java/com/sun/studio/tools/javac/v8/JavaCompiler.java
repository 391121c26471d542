package com.sun.studio.tools.javac.v8;

import com.sun.studio.tools.javac.v8.comp.Enter;
import com.sun.studio.tools.javac.v8.parser.Parser;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Log;
import com.sun.studio.tools.javac.v8.util.Name;
import com.sun.studio.tools.javac.v8.util.Options;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The front of the compiler: parses source files into trees, whose classes enter then queues on
 * todo for attribution.
 */
public class JavaCompiler {
    public Context context;
    public Enter enter;
    /** The Envs of the classes entered and not yet attributed. */
    public ListBuffer todo;
    /** Report each parse to the log. */
    public boolean verbose;

    public JavaCompiler(Context context) {
        this.context = context;
        enter = Enter.instance(context);
        todo = enter.todo;
        enter.compiler = this;
        verbose = Options.instance(context).get("-verbose") != null;
    }

    /** Parses a file, reading it through parse(file, input). */
    public Tree.TopLevel parse(String file) {
        InputStream input;
        try {
            input = new FileInputStream(file);
        } catch (IOException e) {
            Log.instance(context).error(file, 0, "cannot read: " + e.getMessage());
            input = new ByteArrayInputStream(new byte[0]);
        }
        return parse(file, input);
    }

    /** Parses the stream as the text of the file. */
    public Tree.TopLevel parse(String file, InputStream input) {
        Log log = Log.instance(context);
        long start = System.currentTimeMillis();
        if (verbose)
            log.note("[parsing started " + file + "]");
        String text;
        try {
            try {
                String encoding = (String) Options.instance(context).get("-encoding");
                text = encoding == null ? new String(input.readAllBytes()) : new String(input.readAllBytes(), encoding);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            log.error(file, 0, "cannot read: " + e.getMessage());
            text = "";
        }
        Options options = Options.instance(context);
        Tree.TopLevel tree = new Parser(Name.Table.instance(context), log, file, text)
            .parse((String) options.get("-classpath"), (String) options.get("-sourcepath"));
        if (verbose)
            log.note("[parsing completed " + (System.currentTimeMillis() - start) + "ms]");
        return tree;
    }
}
