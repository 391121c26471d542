package com.sun.studio.tools.javac.v8.util;

/** An immutable list: a head and a tail; the empty list has a null tail. */
public class List {
    public Object head;
    public List tail;

    public List(Object head, List tail) {
        this.head = head;
        this.tail = tail;
    }

    /** A new empty list. */
    public List() {
        this(null, null);
    }

    public boolean nonEmpty() {
        return tail != null;
    }

    public List prepend(Object x) {
        return new List(x, this);
    }

    public boolean contains(Object x) {
        for (List l = this; l.nonEmpty(); l = l.tail)
            if (l.head == null ? x == null : l.head.equals(x))
                return true;
        return false;
    }
}
