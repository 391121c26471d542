/*
 * Attribution pass over entered classes: attribClass takes a class still marked UNATTRIBUTED,
 * clears the mark and walks its tree with an Attributor. The Attributor looks up the symbol of
 * each binding the parser left on variable definitions, names, selections and instance creations.
 * While walking, owner follows the innermost class, method or initializer so that local variables
 * can be owned. After each class body is visited, checkOverrides compares its methods with those
 * of all supertypes, filling each method's overriden and badOverrides sets.
 */
package com.sun.studio.tools.javac.v8.comp;

import com.sun.forte4j.refactor.DefaultVisitor;
import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Kinds;
import com.sun.studio.tools.javac.v8.code.Scope;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Symtab;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Name;

import java.util.HashMap;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Attributes the classes entered: gives the trees their symbols and types, and finds which
 * supertype methods each method overrides or cannot override.
 */
public class Attr implements Flags, Kinds {
    private static final Context.Key attrKey = new Context.Key();

    public static Attr instance(Context context) {
        Attr instance = (Attr) context.get(attrKey);
        if (instance == null)
            context.put(attrKey, instance = new Attr(context));
        return instance;
    }

    private final Symtab syms;
    private final Enter enter;
    private final Name.Table names;
    /** The this and super variables of each class. */
    private final HashMap thisSyms = new HashMap(), superSyms = new HashMap();

    private Attr(Context context) {
        syms = Symtab.instance(context);
        enter = Enter.instance(context);
        names = Name.Table.instance(context);
    }

    /** Attributes c and the classes nested in it, if c is marked not yet attributed. */
    public void attribClass(int pos, Symbol.ClassSymbol c) {
        // The mark is cleared before walking, so a call that reaches the same class again during
        // attribution returns at once.
        if ((c.flags_field & UNATTRIBUTED) == 0)
            return;
        c.flags_field &= ~UNATTRIBUTED;
        Env env = (Env) enter.classEnvs.get(c);
        // A class with no Env in enter.classEnvs is only unmarked, not walked.
        if (env != null)
            new Attributor().process(env.tree);
    }

    /** Gives each tree the symbol of its binding. */
    class Attributor extends DefaultVisitor {
        /** The owner of the local variables met. */
        Symbol owner;

        public void visitClassDef(Tree.ClassDef tree) {
            Symbol prev = owner;
            if (tree.sym != null) {
                // Nested classes are unmarked as they are met, so a later attribClass on them does
                // nothing.
                tree.sym.flags_field &= ~UNATTRIBUTED;
                owner = tree.sym;
            }
            super.visitClassDef(tree);
            owner = prev;
            // Overrides are checked after the body is visited, with the enclosing owner already
            // restored.
            if (tree.sym != null)
                checkOverrides(tree.sym);
        }

        public void visitMethodDef(Tree.MethodDef tree) {
            Symbol prev = owner; // Enter gave the method its symbol and type
            if (tree.sym != null)
                owner = tree.sym;
            super.visitMethodDef(tree);
            owner = prev;
        }

        public void visitBlock(Tree.Block tree) {
            Symbol prev = owner;
            // A block directly inside a class is an initializer. Its locals get a fresh, nameless,
            // argument-less void method symbol as owner, one per block and entered in no scope.
            // Blocks inside methods keep the method as owner.
            if (owner instanceof Symbol.ClassSymbol) // an initializer
                owner = new Symbol.MethodSymbol(tree.flags, names.fromString(""),
                                                new Type.MethodType(Type.emptyList, syms.voidType, Type.emptyList, syms.methodClass),
                                                owner);
            super.visitBlock(tree);
            owner = prev;
        }

        public void visitVarDef(Tree.VarDef tree) {
            if (tree.binding != null)
                tree.sym = (Symbol.VarSymbol) symbol(tree.binding);
            if (tree.sym != null)
                tree.type = tree.sym.type;
            super.visitVarDef(tree);
        }

        public void visitIdent(Tree.Ident tree) {
            if (tree.binding != null)
                tree.sym = symbol(tree, tree.name);
        }

        public void visitSelect(Tree.Select tree) {
            if (tree.binding != null)
                tree.sym = symbol(tree, tree.name);
            super.visitSelect(tree);
        }

        public void visitNewClass(Tree.NewClass tree) {
            if (tree.binding != null)
                tree.constructor = symbol(tree.binding);
            super.visitNewClass(tree);
        }

        Symbol symbol(Object binding) {
            // Variables without a declaring method take the current owner; the symbol is then
            // passed to enter.complete before it is returned.
            Symbol s = syms.symbolFor((IBinding) binding, owner);
            enter.complete(s);
            return s;
        }

        /** The symbol of a name; this and super, bound to their class, are variables of it. */
        Symbol symbol(Tree tree, Name name) {
            String s = name.toString();
            // this and super carry a type binding. Each gets a FINAL variable of its class, cached
            // per class: this is typed as the class and super as its superclass.
            if (tree.binding instanceof ITypeBinding && (s.equals("this") || s.equals("super"))) {
                Symbol.ClassSymbol c = syms.classFor((ITypeBinding) tree.binding);
                enter.complete(c);
                HashMap selfSyms = s.equals("this") ? thisSyms : superSyms;
                Symbol v = (Symbol) selfSyms.get(c);
                if (v == null) {
                    // members() completes the class first, so supertype is set before super's
                    // variable takes it as its type.
                    c.members();
                    selfSyms.put(c, v = new Symbol.VarSymbol(FINAL, name, s.equals("this") ? c.type : c.supertype, c));
                }
                return v;
            }
            return symbol(tree.binding);
        }
    }

    /** Fills overriden and badOverrides of each method of c. */
    void checkOverrides(Symbol.ClassSymbol c) {
        for (Scope.Entry e = c.members().elems; e != null; e = e.sibling) {
            if (!(e.sym instanceof Symbol.MethodSymbol) || e.sym.isConstructor())
                continue;
            Symbol.MethodSymbol m = (Symbol.MethodSymbol) e.sym;
            m.overriden.clear();
            m.badOverrides.clear();
            checkOverrides(m, c); // a private m has weaker access than any method it meets
        }
    }

    /** Checks m against the methods of the supertypes of c, up the hierarchy. */
    private void checkOverrides(Symbol.MethodSymbol m, Symbol.ClassSymbol c) {
        c.members();
        // The superclass comes first, then the interfaces; a class with no superclass puts null at
        // the head, which is skipped below.
        List supers = c.interfaces.prepend(c.supertype);
        for (List l = supers; l.nonEmpty(); l = l.tail) {
            if (l.head == null)
                continue;
            Symbol.ClassSymbol sc = (Symbol.ClassSymbol) ((Type) l.head).tsym;
            for (Scope.Entry e = sc.members().lookup(m.name); e.scope != null; e = e.next()) {
                // Only non-constructor methods of the same name whose argument types match exactly
                // are compared.
                if (!(e.sym instanceof Symbol.MethodSymbol) || e.sym.isConstructor()
                    || !sameArgs((Type.MethodType) m.type, (Type.MethodType) e.sym.type))
                    continue;
                Symbol.MethodSymbol o = (Symbol.MethodSymbol) e.sym;
                // Private methods, and package-private ones from another package, are not
                // inherited, so they can be neither overridden nor badly overridden.
                if ((o.flags_field & PRIVATE) != 0
                    || (access(o) == 1 && !packageOf(o).equals(packageOf(m))))
                    continue; // not inherited
                // Two static methods of the same signature go into neither set.
                boolean mStatic = (m.flags_field & STATIC) != 0, oStatic = (o.flags_field & STATIC) != 0;
                // Example: A has protected Object f(), and B extends A declares public String f();
                // access 3 is not below 2 and String is a subclass of Object, so A.f goes into
                // overriden. Had B.f been package-private, access 1 would be below 2 and A.f would
                // go into badOverrides.
                if (mStatic != oStatic || (o.flags_field & FINAL) != 0 || access(m) < access(o)
                    || !returnFits(((Type.MethodType) m.type).restype, ((Type.MethodType) o.type).restype))
                    m.badOverrides.add(o);
                else if (!mStatic)
                    m.overriden.add(o);
            }
            // The walk continues above sc whether or not a match was found, so m collects methods
            // of every ancestor; the sets absorb a method reached along several paths.
            checkOverrides(m, sc);
        }
    }

    private static boolean sameArgs(Type.MethodType a, Type.MethodType b) {
        List l1 = a.argtypes, l2 = b.argtypes;
        // Compares by identity, which works because Symtab makes one Type per primitive, class and
        // array element type. For example, (int,String) against (int) stops with one list left
        // over and gives false.
        while (l1.nonEmpty() && l2.nonEmpty() && l1.head == l2.head) {
            l1 = l1.tail;
            l2 = l2.tail;
        }
        return !l1.nonEmpty() && !l2.nonEmpty();
    }

    /** The same type, or a subclass of a class type. */
    private static boolean returnFits(Type sub, Type sup) {
        // True for the same object, or for types of one tag with class symbols where sub's class
        // is sup's or below it. A primitive against a class type, or two differing primitives,
        // fails.
        return sub == sup || (sub != null && sup != null && sub.tsym instanceof Symbol.ClassSymbol
                              && sup.tsym instanceof Symbol.ClassSymbol && sub.tag == sup.tag
                              && ((Symbol.ClassSymbol) sub.tsym).isSubClass(sup.tsym));
    }

    /** 0 private, 1 package, 2 protected, 3 public. */
    private static int access(Symbol s) {
        long f = s.flags_field;
        // The order lets access(m) < access(o) mean weaker access; PUBLIC|STATIC gives 3, and no
        // access bits gives 1.
        return (f & PUBLIC) != 0 ? 3 : (f & PROTECTED) != 0 ? 2 : (f & PRIVATE) != 0 ? 0 : 1;
    }

    private static String packageOf(Symbol s) {
        // Walks owners up to the package. A symbol with no package ancestor gives "", as does the
        // default package, so the two compare equal.
        while (s != null && !(s instanceof Symbol.PackageSymbol))
            s = s.owner;
        return s == null ? "" : s.fullName().toString();
    }
}
