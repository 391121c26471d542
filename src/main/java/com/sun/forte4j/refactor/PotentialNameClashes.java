package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;

public class PotentialNameClashes {
    public static final int NOCLASH = 0;
    
    // possibilities when FIELD changes name
    public static final int FIELD_FIELDINSUPER = 1;
    public static final int FIELD_FIELDINENCLOSING = 2;
    public static final int FIELD_LOCALINMETHOD = 3;
    public static final int FIELD_METHODINCLASS = 4;
    public static final int FIELD_CLASSINCLASS = 5;
    
    // possibilities when METHOD changes name
    public static final int METHOD_FIELDINCLASS = 6;
    public static final int METHOD_CLASSINCLASS = 7;
    public static final int METHOD_METHODINENCLOSING = 8;
    public static final int METHOD_METHODOVERLOAD = 9;
    public static final int METHOD_METHODOVERRIDE = 10;
    public static final int METHOD_METHODIMPL = 11;                                    
    
    // possibilities when CLASS changes name
    public static final int CLASS_METHODINCLASS = 13;
    public static final int CLASS_FIELDINCLASS = 14;
    public static final int CLASS_CLASSINDIFFERENTPACKAGE = 16;
    public static final int ERRORS = 17;

    public static final int VAR_VARINSCOPE = 18; // check for var with same name in scope with var that will change name.

    public static final int METHOD_METHODINCLASS = 19;  // check for same name method in class

    public static final int CLASS_CLASSINPKG = 20;  // check for same name class in pkg
    
    public static final int CLASS_CLASSINCLASS = 21;  // check for same name class in class
    
    public static final int METHOD_METHODOVERRIDE_BAD = 22;  // check for same name method in superclass
    
    public Symbol definedIn;
    public Symbol clashedSymbol;
    public Tree clashedTree;
    public int typeOfClash;
    public PotentialNameClashes next;

    public PotentialNameClashes(Symbol s, Tree t, int kind) {
        this(s, t, kind, null);
    }

    public PotentialNameClashes(Symbol s, Tree t, int kind,
                                PotentialNameClashes n) {
        clashedSymbol = s;
        clashedTree = t;
        typeOfClash = kind;
        next = n;
    }
}
