/*
 * Static helpers over the compiler's syntax trees and symbols. They collect a class's variable
 * members, read names, flags, owners and symbols from declaration nodes, and turn encoded
 * positions into line and column numbers. They also render a type expression as text and derive
 * package names by climbing a symbol's owner chain. The class keeps no state beyond one constant
 * lookup table, so calls can come in any order.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.TypeTags;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Position;

import java.util.HashSet;

/**
 * Handy utility methods on the AST
 */
public class TreeUtils {
    /**
     * Scans only the class's direct members and keeps only VarDef nodes, so methods, nested
     * classes and initializers are skipped; being a HashSet, the result has no source order.
     */
    public static HashSet getAllFields(Tree.ClassDef cd) {
        HashSet al = new HashSet();
        for (List l = cd.defs; l.nonEmpty(); l = l.tail) {
            Tree def = (Tree)l.head;

            if (def instanceof Tree.VarDef) {
                al.add(def);
            }
        }

        return al;
    }

    // a convenience method for vardef
    public static String getVarName(Tree.VarDef tree) {
        return tree.name.toString();
    }

    public static String getClassName(Tree.ClassDef tree) {
        return tree.name.toString();
    }

    /**
     * Only a primitive boolean written as a TypeIdent counts; a Boolean wrapper written as an
     * Ident or Select gives false.
     */
    public static boolean isBooleanType(Tree.VarDef tree) {
        Tree type = tree.vartype;
        if ((type instanceof Tree.TypeIdent) && (((Tree.TypeIdent)type).typetag == TypeTags.BOOLEAN)) {
            return true;
        } else {
            return false;
        }
    
    }
    
    /**
     * Needs an attributed tree: with no symbol the answer is false, and a local variable, owned by
     * a method symbol, also gives false.
     */
    public static boolean isField(Tree.VarDef decl) {
        if ((decl.sym != null) && (decl.sym.owner instanceof Symbol.ClassSymbol)) {
            return true;
        } else {
            return false;
        }
    }


    /** Returns the line number corresponding to the given Tree pos */
    public static int getLine(int pos) {
        return Position.line(pos);
    }

    /** Returns the column number corresponding to the given Tree pos */
    public static int getColumn(int pos) {
        return Position.column(pos);
    }
    
    /**
     * Returns a two-element array, line at index 0 and column at index 1, decoded by the same
     * Position calls as getLine and getColumn.
     */
    public static  int[] getLineColumn(int pos) {
        int[] lineCol = new int[2];
        lineCol[0] = Position.line(pos);
        lineCol[1] = Position.column(pos);
        return lineCol;
    }

    public static boolean hasPackageImport(Tree.TopLevel t, Symbol.PackageSymbol pkg) {
        return false;
    }



    /**
     * Indexed directly by a TypeIdent's typetag, so this order must match the TypeTags numbering;
     * slot 0 holds a fallback label, and a tag past the last slot throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] basicTypes = new String[] { "#Unknown#", "byte", "char", "short", "int", "long", "float", "double", "boolean", "void" };

    /** Returns the string corresponding to the given type expression,
     * e.g. "int[]" or "Foo" */
    public static void getTypeString(Tree type, StringBuffer sb) {
        // Array layers are peeled off first and counted, then re-added as suffixes; for int[][]
        // cnt becomes 2, "int" is appended, then "[][]".
        int cnt = 0;
        while (type instanceof Tree.TypeArray) {
            type = ((Tree.TypeArray)type).elemtype;
            cnt++;
        }
        if (type instanceof Tree.TypeIdent) {
            sb.append(basicTypes[((Tree.TypeIdent)type).typetag]);
        } else if (type instanceof Tree.Ident) {
            sb.append(((Tree.Ident)type).name.toString());
        } else if (type instanceof Tree.Select) {
            // Uses the resolved symbol's full name, so a qualified type renders fully qualified
            // and needs an attributed tree; any other node kind appends no base name but still
            // gets its brackets.
            sb.append(((Tree.Select)type).sym.fullName().toString());
        }
        while (cnt-- > 0) {
            sb.append("[]");
        }
    }
    
    
    /* ======================== Symbol ========================== */
    
    public static boolean isPrivate(long flags) {
        return (flags & Flags.PRIVATE) != 0;
    }

    public static boolean isPublic(long flags) {
        return (flags & Flags.PUBLIC) != 0;
    }

    public static boolean isProtected(long flags) {
        return (flags & Flags.PROTECTED) != 0;
    }
    
    public static boolean isStatic(long flags) {
        return (flags & Flags.STATIC) != 0;
    }
    

    public static boolean isFinal(long flags) {
        return (flags & Flags.FINAL) != 0;
    }

    /**
     * Other node kinds give 0, so every flag test above reports false for them.
     */
    public static long getFlags(Tree tree) {
    	if (tree instanceof Tree.VarDef)
    	    return ((Tree.VarDef)tree).flags;
    	else if (tree instanceof Tree.MethodDef)
    	    return ((Tree.MethodDef)tree).flags;
    	else if (tree instanceof Tree.ClassDef)
    	    return ((Tree.ClassDef)tree).flags;
    	else
    	    return 0;
    }

    /**
     * Reads sym.owner directly, so the declaration must already be attributed.
     */
    public static Symbol getOwner(Tree decl) {
        if (decl instanceof Tree.VarDef) {
            return ((Tree.VarDef)decl).sym.owner;
    	} else if (decl instanceof Tree.MethodDef) {
            return ((Tree.MethodDef)decl).sym.owner;
    	} else if (decl instanceof Tree.ClassDef) {
            return ((Tree.ClassDef)decl).sym.owner;
    	} else {
            return null;
        }
    }

    public static Symbol.ClassSymbol getClassSymbol(Tree decl) {
        if (decl instanceof Tree.ClassDef) {
            return ((Tree.ClassDef)decl).sym;
    	} else if (decl instanceof Tree.MethodDef) {
            // A method's owner is cast to ClassSymbol outright, while a variable's owner is
            // checked first: a local variable is owned by a method and yields null.
            return (Symbol.ClassSymbol)((Tree.MethodDef)decl).sym.owner;
    	} else if (decl instanceof Tree.VarDef) {
    	    Symbol sym = ((Tree.VarDef)decl).sym.owner;
    	    if (sym instanceof Symbol.ClassSymbol)
    	        return (Symbol.ClassSymbol)sym;
        }
        return null;
    }

    public static Symbol getSymbol(Tree t) {
        if (t instanceof Tree.Select) {
            return ((Tree.Select)t).sym;
        } else if (t instanceof Tree.Ident) {
            return ((Tree.Ident)t).sym;
        } else if (t instanceof Tree.NewClass) {
            // For an object creation the constructor symbol is returned, not the class symbol.
            return ((Tree.NewClass)t).constructor;
        } else {
            return null;
        }
    }

    public static Symbol getSymbolForDecl(Tree decl) {
        if (decl instanceof Tree.MethodDef) {
            return ((Tree.MethodDef)decl).sym;
    	} else if (decl instanceof Tree.VarDef) {
            return ((Tree.VarDef)decl).sym;
    	} else if (decl instanceof Tree.ClassDef) {
            return ((Tree.ClassDef)decl).sym;
    	} else {
            return null;
        }
    }
    
    public static boolean isConstructor(Tree decl) {
	// Constructors are recognised by the internal method name "<init>".
	return (((decl instanceof Tree.MethodDef) && (((Tree.MethodDef)decl).name.toString().equals("<init>")) ));
    }
    

    public static String getNameString(Tree decl) {
    	// The constructor test comes first because constructors are MethodDefs too; they report
    	// the node's constructorName field instead of "<init>".
    	if (isConstructor(decl))
	    return ((Tree.MethodDef)decl).constructorName;
    	else if (decl instanceof Tree.MethodDef) 
	    return ((Tree.MethodDef)decl).name.toString();
    	else if (decl instanceof Tree.ClassDef)
	    return ((Tree.ClassDef)decl).name.toString();
    	else if (decl instanceof Tree.VarDef)
	    return ((Tree.VarDef)decl).name.toString();
    	else if (decl instanceof Tree.Select)
	    return ((Tree.Select)decl).name.toString();
    	else if (decl instanceof Tree.Ident)
	    return ((Tree.Ident)decl).name.toString();
    	else
	    return null;


    }

    public static String getNameString(Symbol sym) {
        // A constructor symbol reports its owner's name, which is the class name; kinds not listed
        // give "<Unknown>".
        if (sym.name.toString().equals("<init>"))
            return sym.owner.name.toString();
        else if (sym instanceof Symbol.MethodSymbol)
            return ((Symbol.MethodSymbol)sym).name.toString();
        else if (sym instanceof Symbol.ClassSymbol)
            return ((Symbol.ClassSymbol)sym).name.toString();
        else if (sym instanceof Symbol.VarSymbol)
            return ((Symbol.VarSymbol)sym).name.toString();
        else if (sym instanceof Symbol.PackageSymbol)
            return ((Symbol.PackageSymbol)sym).name.toString();
        else
            return "<Unknown>";
    }

    /** Return the name portion of a package id of a symbol; e.g. for
     * an id like "java.lang.Object" or "my.pkg.ClassName" this method
     * will return "java.lang" and "my.pkg" respectively
     */
    public static String getFullPackageName(Symbol sym) {
	// Find the package symbol
	while (sym != null) {
	    // Stops at the outermost class, the one owned directly by a package, so nested classes
	    // resolve through their top-level class.
	    if (sym.owner instanceof Symbol.PackageSymbol) {
	        break;
	    }
	    sym = sym.owner;
	}
	
	if (sym == null) {
	    // No top-level symbol directly owned by a package was found
            return "";
	}

	String s = sym.fullName().toString();
	// Cutting at the last dot drops the class name: java.util.Map.Entry climbs to java.util.Map,
	// and the result is "java.util". With no dot the whole name is returned unchanged.
	int i = s.lastIndexOf('.');
	if (i == -1) {
	    return s;
	} else {
	    return s.substring(0,i); // without trailing '.'
	}
    }

    /** Return the name portion of a package id of a symbol; e.g. for
     * an id like "java.lang.Object" or "my.pkg.ClassName" this method
     * will return "java" and "my" respectively
     */
    public static String getPackageName(Symbol sym) {
	// Find the package symbol
	while (sym != null) {
	    if (sym.owner instanceof Symbol.PackageSymbol) {
	        break;
	    }
	    sym = sym.owner;
	}
	
	if (sym == null) {
	    // No top-level symbol directly owned by a package was found
            return "";
	}

	String s = sym.fullName().toString();
	// Cutting at the first dot keeps only the leading segment: java.util.Map gives "java".
	int i = s.indexOf('.');
	if (i == -1) {
	    return s;
	} else {
	    return s.substring(0,i); // without trailing '.'
	}
    }
}
