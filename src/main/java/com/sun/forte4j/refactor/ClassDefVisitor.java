/*
 * Records the names of the outermost class definitions met in a walk, so that any other class name
 * can later be reported as inner.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.Vector;

/**
 * visitor for getting the presence of a class definition,
 * usually used for detecting inner classes
 */
public class ClassDefVisitor extends DefaultVisitor {

    /**
     * Static, like classNames, so all instances share the walk state until reset is called; it is
     * 1 while an outer class body is walked, so nested definitions go to the else branch and are
     * not recorded.
     */
    private static int depth = 0;
    private static Vector classNames = new Vector();

    public ClassDefVisitor() {
    }

    public void visitClassDef(Tree.ClassDef tree) {
        if (depth == 0){ // means outerclass
            depth++;
            classNames.add(tree.name.toString());
            super.visitClassDef(tree);
            depth--;
        } else {
            super.visitClassDef(tree);
        }
    }

    /** Visitor method: block. */
    public void visitBlock(Tree.Block tree) {
        // nop - no need
    }

    /** returns true if the classDef is an inner class */
    public boolean isInnerClass(String className) {
        return (!(classNames.contains(className)));
    }

    public void reset() {
        depth = 0;
        classNames.clear();
    }
}
