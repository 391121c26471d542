/*
 * Compiles one source file through parse, enter and attribution, then collects the exception types
 * that method and constructor calls within a line range throw and do not catch there. The last
 * three arguments are the file name, the first line and the last line. The source path is given to
 * the constructor separately, and main takes it from the first argument.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.JavaCompiler;
import com.sun.studio.tools.javac.v8.comp.Attr;
import com.sun.studio.tools.javac.v8.comp.Env;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Options;
import com.sun.studio.tools.javac.v8.util.Position;

import java.util.HashSet;

public class GetExceptions extends JavaCompiler {

    protected GetExceptions(Context ctx, String sourcePath) {
        super( ctx);
        Options options = Options.instance(context);
        options.put("-sourcepath", sourcePath);
        options.put("-verbose", "opt.verbose");
        super.verbose = true;
    }

    public HashSet getExceptions(String[] args) {
        String fileName = args[args.length-3];

        int line1 = 0;
        int line2 = 0;
        super.verbose = true;
        ListBuffer trees = new ListBuffer();

        try {
            line1 = Integer.parseInt(args[args.length-2]);
            line2 = Integer.parseInt(args[args.length-1]);

            // parsing
            //Start Enter
            Tree t = parse(fileName);
            trees.append(t);
            List roots = trees.toList();
            enter.main(roots);

            /*Attribution*/
            Attr attr = Attr.instance(context);
            // Every queued class is attributed first, so that each call tree has a resolved symbol
            // and method type before the visitor reads its thrown types.
            while (todo.nonEmpty()) {
                Env env = (Env) todo.next();
                attr.attribClass(env.tree.pos, env.enclClass.sym);
            }

            // The range runs from column 1 of the first line to the largest column of the last
            // line, so both whole lines are covered.
            GetExceptionsVisitor gev = new GetExceptionsVisitor(Position.make(line1, 1), Position.make(line2, Position.COLUMNMASK));
            gev.process(t);
            return gev.result;
        }
        catch (Exception e) {
            // Any failure, including a line argument that is not a number, gives an empty set.
            e.printStackTrace();
            return new HashSet();
        }
    }

    public static void main(String args[]) {
        long l = System.currentTimeMillis();

        HashSet hs = new GetExceptions(new Context(), args[0]).getExceptions(args);
        System.out.println("Found exceptions: " + hs);
        System.out.println("Time taken: " + (System.currentTimeMillis() - l));
    }
}
