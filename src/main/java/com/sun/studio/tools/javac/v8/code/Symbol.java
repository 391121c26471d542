/*
 * Symbols for packages, classes, methods and variables, each carrying a kind, modifier flags, a
 * name, a type and an owner; owner links lead from a member up through its classes to its package.
 * A class fills its members and supertypes lazily, the first time members() or isSubClass needs
 * them, by handing itself once to its Symtab. toJava renders a declaration back as Java modifiers
 * and signature, while toString gives the shorter name form.
 */
package com.sun.studio.tools.javac.v8.code;

import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Name;

import java.util.HashSet;

/** A declared entity: a package, class, method or variable (and a type variable as plain Symbol). */
public class Symbol implements Flags, Kinds, TypeTags {
    public int kind;
    public long flags_field;
    public Name name;
    public Type type;
    public Symbol owner;

    public Symbol(int kind, long flags, Name name, Type type, Symbol owner) {
        this.kind = kind;
        this.flags_field = flags;
        this.name = name;
        this.type = type;
        this.owner = owner;
    }

    /**
     * Plain symbols have no members; package and class symbols override this.
     */
    public Scope members() {
        return null;
    }

    public Name fullName() {
        return name;
    }

    /**
     * Constructors are named <init>, so this compares the name text.
     */
    public boolean isConstructor() {
        return name.toString().equals("<init>");
    }

    public String toString() {
        return name.toString();
    }

    /** The declaration as Java text. */
    public String toJava() {
        return modifiers(flags_field) + type + " " + name;
    }

    /**
     * Bit i of flags selects words[i], so the list follows Flags from PUBLIC (bit 0) to STRICTFP
     * (bit 11), and the null at index 9 leaves INTERFACE unprinted. For PUBLIC|STATIC|FINAL, which
     * is 25, this gives "public static final " with a trailing space that toJava relies on.
     */
    static String modifiers(long flags) {
        String[] words = { "public", "private", "protected", "static", "final", "synchronized",
                           "volatile", "transient", "native", null, "abstract", "strictfp" };
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < words.length; i++)
            if (words[i] != null && (flags & (1L << i)) != 0)
                sb.append(words[i]).append(' ');
        return sb.toString();
    }

    /** A package. */
    public static class PackageSymbol extends Symbol {
        public Name fullname;
        public Scope members_field;

        public PackageSymbol(Name name, Name fullname) {
            super(PCK, 0, name, null, null);
            this.fullname = fullname;
            this.type = new Type(PACKAGE, this);
        }

        public Scope members() {
            return members_field;
        }

        public Name fullName() {
            return fullname;
        }

        public String toString() {
            return fullname.toString();
        }

        public String toJava() {
            return "package " + fullname;
        }
    }

    /** A class or interface. */
    public static class ClassSymbol extends Symbol {
        public Name fullname;
        /** The source file it was parsed from or found in on the source path. */
        public Name sourcefile;
        /** The class file it was read from on the class path. */
        public Name classfile;
        public Scope members_field;
        public Type supertype;
        public List interfaces = Type.emptyList;
        /** What completes the members and supertypes, once, from a compiler binding. */
        public Object binding;
        /**
         * completed is set before the completer runs, so members() or isSubClass calls reached
         * during completion return at once instead of recursing.
         */
        boolean completed;
        Symtab completer;

        public ClassSymbol(long flags, Name name, Name fullname, Symbol owner, Symtab completer) {
            super(TYP, flags, name, null, owner);
            this.fullname = fullname;
            this.type = new Type(CLASS, this);
            this.members_field = new Scope(this);
            this.completer = completer;
        }

        /**
         * Nothing happens without both a binding and a completer; the Method and Array classes
         * that Symtab makes have no completer and so stay as made.
         */
        void complete() {
            if (!completed && binding != null && completer != null) {
                completed = true;
                completer.complete(this);
            }
        }

        public Scope members() {
            complete();
            return members_field;
        }

        public Name fullName() {
            return fullname;
        }

        public String toString() {
            return fullname.toString();
        }

        public String toJava() {
            return modifiers(flags_field & ~ABSTRACT & ~INTERFACE)
                + ((flags_field & INTERFACE) != 0 ? "interface " : "class ") + name;
        }

        /** Whether this class is base or a subclass or implementation of it. */
        public boolean isSubClass(Symbol base) {
            if (this == base)
                return true;
            // Completion must run first, since supertype and interfaces stay unset until then.
            complete();
            // Walks the superclass chain and every interface depth first, returning true on the
            // first path that reaches base.
            if (supertype != null && ((ClassSymbol) supertype.tsym).isSubClass(base))
                return true;
            for (List l = interfaces; l.nonEmpty(); l = l.tail)
                if (((ClassSymbol) ((Type) l.head).tsym).isSubClass(base))
                    return true;
            return false;
        }
    }

    /** A method or constructor. */
    public static class MethodSymbol extends Symbol {
        /** The supertypes' methods that this one overrides. */
        public HashSet overriden = new HashSet();
        /** The supertypes' methods of the same signature that this one cannot override. */
        public HashSet badOverrides = new HashSet();

        public MethodSymbol(long flags, Name name, Type type, Symbol owner) {
            super(MTH, flags, name, type, owner);
        }

        public String toString() {
            // The method type prints as "(argtypes)restype"; cutting after the first ')' drops the
            // result type. So a void foo(int) gives "foo(int)", and a constructor shows its class
            // name in place of <init>.
            String s = type.toString();
            return (isConstructor() ? owner.name.toString() : name.toString()) + s.substring(0, s.indexOf(')') + 1);
        }

        public String toJava() {
            Type.MethodType t = (Type.MethodType) type;
            StringBuffer sb = new StringBuffer(modifiers(flags_field));
            if (!isConstructor())
                sb.append(t.restype).append(' ');
            sb.append(toString());
            // The first thrown type is preceded by " throws " and each later one by ", ".
            for (List l = t.thrown; l.nonEmpty(); l = l.tail)
                sb.append(l == t.thrown ? " throws " : ", ").append(l.head);
            return sb.toString();
        }
    }

    /** A field, local variable or parameter. */
    public static class VarSymbol extends Symbol {
        public VarSymbol(long flags, Name name, Type type, Symbol owner) {
            super(VAR, flags, name, type, owner);
        }
    }
}
