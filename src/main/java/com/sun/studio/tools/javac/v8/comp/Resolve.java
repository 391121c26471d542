package com.sun.studio.tools.javac.v8.comp;

import com.sun.studio.tools.javac.v8.code.Kinds;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Symtab;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.Name;

/** Finds symbols by name. */
public class Resolve implements Kinds {
    private static final Context.Key resolveKey = new Context.Key();

    public static Resolve instance(Context context) {
        Resolve instance = (Resolve) context.get(resolveKey);
        if (instance == null)
            context.put(resolveKey, instance = new Resolve(context));
        return instance;
    }

    private final Symtab syms;

    private Resolve(Context context) {
        syms = Symtab.instance(context);
    }

    /**
     * The symbol of that name in the package pck of the given kind: with kind PCK the package of
     * that full name, else the class of that name in pck (null if there is none).
     */
    public Symbol findIdentInPackage(Env env, Symbol pck, Name name, int kind) {
        if ((kind & PCK) != 0)
            return syms.enterPackage(pck == null || pck.fullName().toString().length() == 0
                                     ? name.toString() : pck.fullName() + "." + name);
        return pck.members().lookup(name).sym;
    }
}
