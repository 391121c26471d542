/*
 * Finds the declarations and calls of one method, together with methods it overrides and methods
 * overriding them, and puts each matching tree with its symbol into uses. Overridden definitions
 * are only gathered into overridenDefs during a walk; doClosure turns them into overridenSyms, and
 * only a later walk then matches those definitions and calls to them. With nameStringCompare set,
 * any symbol whose name reads the same also matches.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** Visitor for collecting all uses (Select or Ident trees) of a particular method.
 */
public class FindMethodUsagesVisitor extends DefaultVisitor implements UsagesVisitor {

    public Tree.MethodDef originalMethod;
    public Name methodName;
    public final Symbol.MethodSymbol sym;
    /**
     * Filled only by doClosure, so it is empty during a first walk.
     */
    public HashSet overridenSyms = new HashSet();
    public final boolean isStatic;
    private boolean nameStringCompare = false;
    public ArrayList overridenDefs = new ArrayList();
    HashMap uses = new HashMap();

    public FindMethodUsagesVisitor(Tree.MethodDef md) {
        this(md, false);
    }

    public FindMethodUsagesVisitor(Tree.MethodDef md, boolean nameStringCompare) {
        // When built from a symbol alone, originalMethod stays null and the method's own
        // definition is not singled out by checkOverriding.
        this(md.sym);
        originalMethod = md;
        setNameStringCompare(nameStringCompare);
    }

    public FindMethodUsagesVisitor(Symbol.MethodSymbol s) {
        this(s, false);
    }

    public FindMethodUsagesVisitor(Symbol.MethodSymbol s, boolean nameStringCompare) {
        sym = s;
        methodName = s.name;
        isStatic = (sym.flags_field & Flags.STATIC) != 0;
        setNameStringCompare(nameStringCompare);
    }

    public void process(Tree tree) {
        if (tree == null)
            return;
        tree.accept(this);
    }

    private void checkOverriding(Tree.MethodDef md) {
        // The original method and definitions already in overridenSyms are always uses; other
        // definitions need the same Name, compared by identity.
        if (md != originalMethod && !overridenSyms.contains(md.sym)) {
            // a static method can't be overriden
            if (isStatic)
                return;
            Symbol.MethodSymbol newSym = md.sym;
            if (newSym != null && newSym.name == methodName) {
                // Example: if sym.overriden holds A.m, the definition of A.m goes to
                // overridenDefs, while a C.m whose overriden set holds sym is a use at once.
                if (sym.overriden.contains(newSym))
                    overridenDefs.add(md);
                else if (newSym.overriden.contains(sym)
                   || overridingMethod(newSym))
                    uses.put(md, md.sym);
                }
        } else  // Is originalMethod or is in overridenSyms
            uses.put(md, md.sym);
    }


    public void visitMethodDef(Tree.MethodDef tree) {
        // sym is a non-null MethodSymbol set by the constructor, so this test holds and every
        // definition reaches checkOverriding.
        if (tree == originalMethod || sym instanceof Symbol.MethodSymbol)
                checkOverriding(tree);
        super.visitMethodDef(tree);
    }

    /**
     * Returns true if this is a use (Ident or Select) of the same method,
     * of a method in overridenSyms, or of a method overriding one of them.
     */
    private boolean processPossibleUse(Tree tree, Symbol newSym) {
        boolean sameSyms = newSym == sym;
        // With name comparison on, any symbol whose name reads the same matches, whatever its kind
        // or owner; a null symbol matches nothing.
        boolean sameSymsName = isNameStringCompare() && (newSym != null) && (newSym.name.toString().equals(sym.name.toString()));
        boolean overriddenSym = overridenSyms.contains(newSym);
        // overridenSyms is only non-empty after doClosure()
        if (sameSymsName || sameSyms || overriddenSym)
            return true;
        // Dynamic method invocation: match the name and the overriding relation
        if ( (sym instanceof Symbol.MethodSymbol) &&
           newSym instanceof Symbol.MethodSymbol && !isStatic) {
               if (newSym.name != methodName)
                return false;
             Symbol.MethodSymbol m1 = sym,
               m2 = (Symbol.MethodSymbol) newSym;
            if (!(m2.overriden.contains(m1) || overridingMethod(m2)))
              return false;
            return true;
        }
        return false;
    }

    /**
     * Returns true if it overrides some method in overridenSyms
     */
    private boolean overridingMethod(Symbol.MethodSymbol m) {
        // Before doClosure the set is empty, so this returns false.
        for (Iterator iter = overridenSyms.iterator(); iter.hasNext();) {
            Symbol.MethodSymbol m1 = (Symbol.MethodSymbol) iter.next();
            if (m.overriden.contains(m1))
                return true;
        }
        return false;
    }

    public void visitSelect(Tree.Select tree) {
        if (processPossibleUse(tree, tree.sym))
            uses.put(tree, tree.sym);
        // The qualifier is walked too, so in a.m().m() both calls are checked.
        process(tree.selected);
    }

    public void visitIdent(Tree.Ident tree) {
        if (processPossibleUse(tree, tree.sym))
            uses.put(tree, tree.sym);
    }

    public void visitNewClass(Tree.NewClass tree) {
        // Object creations match only when their constructor is sym itself; overriding plays no
        // part.
        if (tree.constructor == sym)
            uses.put(tree, tree.constructor);
        super.visitNewClass(tree);
    }

    public void doClosure() {
        for (Iterator iter = overridenDefs.iterator(); iter.hasNext();) {
            Symbol.MethodSymbol sym = ((Tree.MethodDef) iter.next()).sym;
            // skip MethodDefs without a symbol
            if (sym != null)
                overridenSyms.add(sym);
        }
    }

    public boolean isNameStringCompare() {
        return nameStringCompare;
    }

    public void setNameStringCompare(boolean nameStringCompare) {
        this.nameStringCompare = nameStringCompare;
    }

    /**
     * Returns the live map; it is never cleared in this class, so uses from every walk accumulate.
     */
    public HashMap getUses() {
        return uses;
    }

    public HashSet getOverridenSyms() {
        return overridenSyms;
    }

}
