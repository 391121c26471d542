package com.sun.studio.tools.javac.v8.code;

import com.sun.studio.tools.javac.v8.util.Name;

/**
 * The members of a class or package. lookup(name) gives the newest entry of that name, whose
 * next() gives the older ones; the chain ends in an entry whose scope is null.
 */
public class Scope {
    /** The symbol whose members these are. */
    public final Symbol owner;
    /** The newest entry; each entry's sibling is the one entered before it. */
    public Entry elems;

    public Scope(Symbol owner) {
        this.owner = owner;
    }

    /** Enters a symbol, unless it is in already. */
    public void enter(Symbol sym) {
        for (Entry e = elems; e != null; e = e.sibling)
            if (e.sym == sym)
                return;
        elems = new Entry(sym, elems, this);
    }

    public Entry lookup(Name name) {
        return find(elems, name);
    }

    static Entry find(Entry e, Name name) {
        while (e != null && e.sym.name != name)
            e = e.sibling;
        return e != null ? e : new Entry(null, null, null);
    }

    /** One symbol of a scope. */
    public static class Entry {
        public final Symbol sym;
        /** The scope of the entry; null at the end of a chain. */
        public final Scope scope;
        public final Entry sibling;

        Entry(Symbol sym, Entry sibling, Scope scope) {
            this.sym = sym;
            this.sibling = sibling;
            this.scope = scope;
        }

        /** The next older entry of the same name. */
        public Entry next() {
            return find(sibling, sym.name);
        }
    }
}
