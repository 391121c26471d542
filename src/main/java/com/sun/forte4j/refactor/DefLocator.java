/*
 * Walks a tree for the class, method or variable definition whose symbol is identical to sym and
 * stores that tree in result.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

/**
 * Used when we have a symbol and we need to find the tree of its definition.
 */
public class DefLocator extends DefaultVisitor {
    public Tree result;
    Symbol sym;

    DefLocator(Symbol s) {
        sym = s;
    }

    /** Visitor method: class definition. */
    public void visitClassDef(Tree.ClassDef tree) {
        // A matching definition's subtree is not searched further; result stays null if nothing
        // matches.
        if (tree.sym == sym)
            result = tree;
        else super.visitClassDef(tree);
    }

    /** Visitor method: method definition. */
    public void visitMethodDef(Tree.MethodDef tree) {
        if (tree.sym == sym)
            result = tree;
        else super.visitMethodDef(tree);
    }

    /** Visitor method: variable/field definition. */
    public void visitVarDef(Tree.VarDef tree) {
        if (tree.sym == sym)
            result = tree;
        else super.visitVarDef(tree);
    }
}
