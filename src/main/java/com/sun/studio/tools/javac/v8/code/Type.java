package com.sun.studio.tools.javac.v8.code;

import com.sun.studio.tools.javac.v8.util.List;

/**
 * A type: one object per primitive, per class (its symbol's type) and per array of an equal
 * element type, so that equal types are the same object.
 */
public class Type implements TypeTags {
    public static final List emptyList = new List();

    public final int tag;
    public Symbol tsym;

    public Type(int tag, Symbol tsym) {
        this.tag = tag;
        this.tsym = tsym;
    }

    public String toString() {
        return tsym == null ? "" : tag == CLASS ? tsym.fullName().toString() : tsym.name.toString();
    }

    /** An array type. */
    public static class ArrayType extends Type {
        public final Type elemtype;

        public ArrayType(Type elemtype, Symbol arrayClass) {
            super(ARRAY, arrayClass);
            this.elemtype = elemtype;
        }

        public String toString() {
            return elemtype + "[]";
        }
    }

    /** The type of a method: its argument types, result type and thrown types. */
    public static class MethodType extends Type {
        public List argtypes;
        public Type restype;
        public List thrown;

        public MethodType(List argtypes, Type restype, List thrown, Symbol methodClass) {
            super(METHOD, methodClass);
            this.argtypes = argtypes;
            this.restype = restype;
            this.thrown = thrown;
        }

        public List thrown() {
            return thrown;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("(");
            for (List l = argtypes; l.nonEmpty(); l = l.tail)
                sb.append(l.head).append(l.tail.nonEmpty() ? "," : "");
            return sb.append(")").append(restype).toString();
        }
    }
}
