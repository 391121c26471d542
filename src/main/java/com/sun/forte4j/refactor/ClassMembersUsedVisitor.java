/*
 * Collects into result every Select and Ident tree whose symbol belongs to the class cls, using
 * DefaultVisitor's walk to reach them.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.HashSet;

/**
 * Visitor for collecting all uses (Select or Ident trees) of a particular class members
 */
public class ClassMembersUsedVisitor extends DefaultVisitor {

    public HashSet result = new HashSet();
    Symbol.ClassSymbol cls;

    public ClassMembersUsedVisitor(Symbol.ClassSymbol s) {
        cls = s;
    }

    public void process(Tree tree) {
        if (tree == null)
            return;
        tree.accept(this);
    }

    /**
     * Climbs owners while they are classes, so a member of a class nested in cls also matches; a
     * local variable, owned by a method, stops at itself and fails.
     */
    private boolean symbolFromThisClass(Symbol sym) {
        // find the outer class
        while (sym != null && sym.owner instanceof Symbol.ClassSymbol)
            sym = sym.owner;
        return sym == cls;
    }

    // Visitor methods
    // ===============
    public void visitSelect(Tree.Select tree) {
        // The whole Select is tested, then its qualifier is walked for uses of its own.
        if (symbolFromThisClass(tree.sym)) {
            result.add(tree);
        }
        super.visitSelect(tree);
    }

    public void visitIdent(Tree.Ident tree) {
        if (symbolFromThisClass(tree.sym)) {
            result.add(tree);
        }
    }
}
