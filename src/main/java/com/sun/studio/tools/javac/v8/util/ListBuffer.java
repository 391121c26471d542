package com.sun.studio.tools.javac.v8.util;

/** A list that grows at its end and gives up its first element with next(). */
public class ListBuffer {
    private List first = new List();
    private List last = first;

    public void append(Object x) {
        last.head = x;
        last.tail = new List();
        last = last.tail;
    }

    /** The elements as a list; appending later does not change it. */
    public List toList() {
        ListBuffer copy = new ListBuffer();
        for (List l = first; l.nonEmpty(); l = l.tail)
            copy.append(l.head);
        return copy.first;
    }

    public boolean nonEmpty() {
        return first.nonEmpty();
    }

    /** Takes the first element off and returns it. */
    public Object next() {
        Object x = first.head;
        if (first.nonEmpty())
            first = first.tail;
        return x;
    }

    public Enumeration elements() {
        return new Enumeration() {
            List l = first;

            public boolean hasMoreElements() {
                return l.nonEmpty();
            }

            public Object nextElement() {
                Object x = l.head;
                l = l.tail;
                return x;
            }
        };
    }
}
