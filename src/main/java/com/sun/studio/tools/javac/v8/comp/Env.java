package com.sun.studio.tools.javac.v8.comp;

import com.sun.studio.tools.javac.v8.tree.Tree;

/** Where a class stands: its ClassDef, as the tree to attribute and as the enclosing class. */
public class Env {
    public Tree tree;
    public Tree.ClassDef enclClass;

    public Env(Tree tree, Tree.ClassDef enclClass) {
        this.tree = tree;
        this.enclClass = enclClass;
    }
}
