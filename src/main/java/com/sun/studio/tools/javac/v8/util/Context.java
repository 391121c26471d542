package com.sun.studio.tools.javac.v8.util;

import java.util.HashMap;

/**
 * The parts of one compiler run: each part is kept once per context under its key, and a caller
 * may put its own value under a key before the part is first asked for.
 */
public class Context {

    /** The key of one part of the context. */
    public static class Key {
    }

    private final HashMap values = new HashMap();

    public void put(Key key, Object value) {
        values.put(key, value);
    }

    public Object get(Key key) {
        return values.get(key);
    }
}
