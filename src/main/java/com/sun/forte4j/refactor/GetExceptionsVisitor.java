/*
 * Collects the exception types thrown by calls in a position range that are not caught by an
 * enclosing try within the traversal. Identifiers, member selects and constructor calls add the
 * thrown types of their method or constructor symbols to the result, leaving out any type in the
 * current set of catches. visitTry adds its catch types to that set while it visits the try body
 * and takes them out again before the catch blocks and finally block.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;

import java.util.HashSet;

/**
 * Gets the exceptions thrown in the given position range that are not caught there
 * (i.e. from calls of methods which throw them).
 */
public class GetExceptionsVisitor  extends DefaultVisitor {

    int pos1;
    int pos2;

    public GetExceptionsVisitor(int p1, int p2) {
        this.pos1 = p1;
        this.pos2 = p2;
    }

    public HashSet result = new HashSet();
    public HashSet curCatches = new HashSet();

    public void process(Tree tree) {
        // Trees at position 0 are skipped.
        if (tree != null && tree.pos != 0 )
            tree.accept(this);
    }

    /**
     * Static overloading picks this version only for an argument declared as Tree.Block. It visits
     * statements that start within the range and stops at the first one that starts after pos2.
     */
    public void process(Tree.Block b) {
        if (b != null && b.stats != null )
        for (List l = b.stats; l.nonEmpty(); l = l.tail) {
            Tree t = (Tree)l.head;
            if (t.pos >= pos1) {
                if (t.pos > pos2) break;
                process(t);
            }
        }
    }

    private void getExceptions(Symbol sym) {
        if (!(sym instanceof Symbol.MethodSymbol)) {
            return;
        }
        Symbol.MethodSymbol m = (Symbol.MethodSymbol) sym;
        Type.MethodType t = (Type.MethodType) m.type;
        List thrown = t.thrown();
        for (List l = thrown; l.nonEmpty(); l = l.tail) {
            Symbol s = ((Type) l.head).tsym;
            // Types are matched by exact symbol against the current catch set.
            if (!curCatches.contains(s)) {
                result.add(s);
            }
        }
    }

    public void visitSelect(Tree.Select tree) {
        getExceptions(tree.sym);
        super.visitSelect(tree);
    }

    public void visitIdent(Tree.Ident tree) {
        getExceptions(tree.sym);
    }

    /**
     * For the case of anon inner classes, this seems necessary.
     */
    public void visitNewClass(Tree.NewClass tree) {
        getExceptions(tree.constructor);
        super.visitNewClass(tree);
    }

    /**
     * Returns only the types this try newly added. For example, with IOException already caught by
     * an outer try, an inner catch of IOException adds nothing, so leaving the inner try does not
     * remove the outer entry.
     */
    private HashSet updateCatches(List catches) {
        HashSet retVal = new HashSet();
        for (List l = catches; l.nonEmpty(); l = l.tail) {
            Tree.Catch c = (Tree.Catch)l.head;
            Tree.VarDef p = c.param;
            Symbol s = p.sym.type.tsym;
            if (!curCatches.contains(s)) {
                retVal.add(s);
                curCatches.add(s);
            }
        }
        return retVal;
    }

    public void visitTry(Tree.Try tree) {
        HashSet catches = updateCatches(tree.catchers);
        process(tree.body);
        // Catches cover only the body, so exceptions thrown from catch blocks or the finally block
        // are still collected.
        curCatches.removeAll(catches);
        process(tree.catchers);
        process(tree.finalizer);
    }
}
