/*
 * Keeps one option table per context, created on the first instance call and stored under a
 * private key; put replaces the value held for a name, and get returns null for a name never put.
 */
package com.sun.studio.tools.javac.v8.util;

import java.util.HashMap;

/** The compiler options of a context, by option name. */
public class Options {
    private static final Context.Key optionsKey = new Context.Key();

    public static Options instance(Context context) {
        Options instance = (Options) context.get(optionsKey);
        if (instance == null)
            context.put(optionsKey, instance = new Options());
        return instance;
    }

    private final HashMap values = new HashMap();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }
}
