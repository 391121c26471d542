package com.sun.studio.tools.javac.v8.parser;

import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.Name;

/** Tells a plain identifier (token kind IDENTIFIER) from Java's keywords and literals. */
public class Keywords {
    private static final Context.Key keywordsKey = new Context.Key();

    public static final int IDENTIFIER = 2;

    private static final String[] keywords = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
        "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
        "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
        "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
        "volatile", "while", "true", "false", "null" };

    public static Keywords instance(Context context) {
        Keywords instance = (Keywords) context.get(keywordsKey);
        if (instance == null)
            context.put(keywordsKey, instance = new Keywords());
        return instance;
    }

    /** The token kind of a name: IDENTIFIER, or a kind of its own for each keyword and literal. */
    public int key(Name name) {
        String s = name.toString();
        for (int i = 0; i < keywords.length; i++)
            if (keywords[i].equals(s))
                return IDENTIFIER + 1 + i;
        return IDENTIFIER;
    }
}
