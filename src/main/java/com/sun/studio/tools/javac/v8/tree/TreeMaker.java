/*
 * Builds trees for code the compiler makes itself, with one maker per Context. It sets only the
 * fields it passes in, so its MethodDefs get a null sym and constructorName.
 */
package com.sun.studio.tools.javac.v8.tree;

import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Name;

/** Makes trees that stand in no source; they have position 0. */
public class TreeMaker {
    private static final Context.Key treeMakerKey = new Context.Key();

    /**
     * Creates and stores a maker the first time one is asked for, so every later call with the
     * same Context returns that same maker.
     */
    public static TreeMaker instance(Context context) {
        TreeMaker instance = (TreeMaker) context.get(treeMakerKey);
        if (instance == null)
            context.put(treeMakerKey, instance = new TreeMaker());
        return instance;
    }

    /** A method; mods[0] holds its flags. */
    public Tree.MethodDef MethodDef(long[] mods, Name name, Tree restype, List typarams, List params,
                                    List thrown, Tree.Block body) {
        return new Tree.MethodDef(mods[0], name, restype, typarams, params, thrown, body, null, null);
    }

    public Tree.Block Block(long flags, List stats) {
        return new Tree.Block(flags, stats, 0);
    }
}
