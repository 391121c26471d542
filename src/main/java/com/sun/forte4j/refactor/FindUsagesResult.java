/*
 * Holds declaration-level facts about one symbol: its modifier flags, kind, name, and the line and
 * column of its declaration, with maps for collecting its uses. One constructor reads these from a
 * method, variable or class definition tree; the other takes a bare symbol and sets only the name
 * and flags. The is* methods each test one bit of the stored flags.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Position;

import java.util.HashMap;

/**
 * A class for storing direct, declaration level information about an element in the source tree.
 */
public class FindUsagesResult {
    // declaration types
    public static final int ANY = 0;
    public static final int METHOD= 1;
    public static final int FIELD = 2;
    public static final int CLASS = 3;
    public static final int PACKAGE = 4;

    /** Local variable*/
    public static final int LOCAL = 5;

    /**
     * The long javac flags are cast to int by both constructors, so only the low 32 bits are kept
     * here for the is* masks.
     */
    public int modifiers;
    /**
     * Stays ANY (0) when built from a symbol, or from a tree that is not a method, variable or
     * class definition.
     */
    public int declarationType;
    public int declarationLine;
    public int declarationColumn;
    public String declarationName;

    /** A hashmap for storing uses of the symbol */
    public HashMap uses;

    /** A hashmap for storing qualified references */
    public HashMap qNameUses = new HashMap();




    public boolean isStatic() {
        return (modifiers & Flags.STATIC) != 0;
    }

    public boolean isFinal() {
        return (modifiers & Flags.FINAL) != 0;
    }

    public boolean isPrivate() {
        return (modifiers & Flags.PRIVATE) != 0;
    }

    public boolean isPublic() {
        return (modifiers & Flags.PUBLIC) != 0;
    }

    public boolean isProtected() {
        return (modifiers & Flags.PROTECTED) != 0;
    }

    /** for unresolved symbols */
    public FindUsagesResult(Symbol s) {
        declarationName = s.name.toString();
        modifiers = (int) s.flags_field;
    }

    Tree decl; // for unresolved symbols use sym!

    public FindUsagesResult(Tree t) {
        decl = t;

        if (t instanceof Tree.MethodDef) {
            modifiers = (int) ((Tree.MethodDef)t).flags;
            declarationType = METHOD;
            declarationName = ((Tree.MethodDef)t).name.toString();
        }
        else if (t instanceof Tree.VarDef) {
            modifiers = (int) ((Tree.VarDef)t).flags;
            // A variable owned by a class symbol is a field; any other owner, such as a method for
            // a parameter or body variable, makes it LOCAL.
            declarationType = ((Tree.VarDef)t).sym.owner instanceof Symbol.ClassSymbol ? FIELD : LOCAL;
            declarationName = ((Tree.VarDef)t).name.toString();
        }
        else if (t instanceof Tree.ClassDef) {
            modifiers = (int) ((Tree.ClassDef)t).flags;
            declarationType = CLASS;
            declarationName = ((Tree.ClassDef)t).name.toString();
        }

        // Line and column are both decoded from the one packed position of the declaration tree.
        declarationLine = Position.line(t.pos);
        declarationColumn = Position.column(t.pos);
    }

}
