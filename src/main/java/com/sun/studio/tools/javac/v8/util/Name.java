package com.sun.studio.tools.javac.v8.util;

import java.util.HashMap;

/** A name: one object per string in its table, so that names compare with ==. */
public class Name {
    private final String s;

    private Name(String s) {
        this.s = s;
    }

    public String toString() {
        return s;
    }

    /** The names of a context. */
    public static class Table {
        private static final Context.Key tableKey = new Context.Key();

        public static Table instance(Context context) {
            Table instance = (Table) context.get(tableKey);
            if (instance == null)
                context.put(tableKey, instance = new Table());
            return instance;
        }

        private final HashMap names = new HashMap();

        public Name fromString(String s) {
            Name n = (Name) names.get(s);
            if (n == null)
                names.put(s, n = new Name(s));
            return n;
        }
    }
}
