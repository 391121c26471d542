/*
 * Collects the full names of classes that code around a starting symbol depends on. Class
 * references give their own name, while references to members of its enclosing classes, or
 * unqualified calls to methods they inherit, give the declaring class's name. enclosingClasses is
 * fixed by the constructor; process then fills result and idsFromEnclosingClasses.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.HashSet;
import java.util.Iterator;

public class ClassSymbolsUsedVisitor extends DefaultVisitor {

    // full names of all classes used
    public HashSet result = new HashSet();
    public HashSet idsFromEnclosingClasses = new HashSet();
    HashSet enclosingClasses = new HashSet();
    private Symbol initialSymbol;

    public ClassSymbolsUsedVisitor(Symbol s) {
        initialSymbol = s;
        // find outer classes
        Symbol sym = s.owner;
        // Skips owners such as a method so the climb starts at the nearest class; for a method of
        // Inner nested in Outer the set becomes {Inner, Outer}.
        while (!(sym instanceof Symbol.ClassSymbol) && !(sym instanceof Symbol.PackageSymbol))
            sym = sym.owner;
        while (sym instanceof Symbol.ClassSymbol) {
            enclosingClasses.add(sym);
            sym = sym.owner;
        }
    }

    public void process(Tree tree) {
        if (tree == null)
            return;
        tree.accept(this);
    }

    /**
     * Climbs to the outermost class owning sym, so members of any class nested in Outer match
     * through Outer.
     */
    private boolean symbolFromEnclosingClasses(Symbol sym) {
        // find the outer class
        while (sym != null && sym.owner instanceof Symbol.ClassSymbol)
            sym = sym.owner;
        
        return enclosingClasses.contains(sym);
    }

    private boolean symbolFromBaseClasses(Symbol sym) {
        // find the outer class
        while (sym != null && sym.owner instanceof Symbol.ClassSymbol)
            sym = sym.owner;
        
        if (!(sym instanceof Symbol.ClassSymbol))
            return false;
        
        Iterator iter = enclosingClasses.iterator();
        while (iter.hasNext()) {
            Symbol.ClassSymbol symbol = (Symbol.ClassSymbol) iter.next();
            if (symbol.isSubClass(sym))
                return true;
        }
        return false;
    }

    // Visitor methods
    // ===============
    public void visitSelect(Tree.Select tree) {
        // A class reference is not walked further; anything not matched falls back to walking the
        // qualifier.
        if (tree.sym instanceof Symbol.ClassSymbol)
            result.add(tree.sym.fullName().toString());
        else if (symbolFromEnclosingClasses(tree.sym))
            result.add(tree.sym.owner.fullName().toString());
        else
            super.visitSelect(tree);
    }

    public void visitIdent(Tree.Ident tree) {
        if (tree.sym instanceof Symbol.ClassSymbol)
            result.add(tree.sym.fullName().toString());
        else if (tree.sym != initialSymbol)
            if (symbolFromEnclosingClasses(tree.sym)) {
                result.add(tree.sym.owner.fullName().toString());
                idsFromEnclosingClasses.add(tree);
            } else if (!tree.sym.isConstructor() && (tree.sym instanceof Symbol.MethodSymbol) && symbolFromBaseClasses(tree.sym)) {
                result.add(tree.sym.owner.fullName().toString());
                idsFromEnclosingClasses.add(tree);
            }
    }

}
