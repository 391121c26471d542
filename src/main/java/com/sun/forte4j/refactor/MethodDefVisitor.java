/*
 * Collects every method definition the visitor reaches into one list, in visit order, and answers
 * modifier queries over that list. A caller runs the visitor over a tree, then reads the list
 * through getMethods or a filtered getter. The same instance can be reused on another tree after
 * calling clear. Each filter call tests every collected MethodDef through FindUsagesResult and
 * builds a fresh list.
 */
package com.sun.forte4j.refactor;

import com.sun.forte4j.Debug;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MethodDefVisitor extends DefaultVisitor {

    /**
     * Shared by getMethods, the filters, clear and toString; getMethods returns this field itself,
     * not a copy.
     */
    private List methods = new Vector();

    
    /**
     *  method types for searching
     */
	public static final int METHOD_TYPE_DEFAULT = 0;
	public static final int METHOD_TYPE_PROTECTED = 1;
	public static final int METHOD_TYPE_PRIVATE = 3;
	public static final int METHOD_TYPE_PUBLIC = 4;
	public static final int METHOD_TYPE_STATIC = 5;
	public static final int METHOD_TYPE_FINAL = 6;
	

    public List getMethods() {
        return methods;
    }

    public List getPublicMethods () {
        return filterMethods(METHOD_TYPE_PUBLIC);
    }
    public List getProtectedMethods () {
        return filterMethods(METHOD_TYPE_PROTECTED);
    }
    public List getPrivateMethods () {
        return filterMethods(METHOD_TYPE_PRIVATE);
    }    
    public List getStaticdMethods () {
        return filterMethods(METHOD_TYPE_STATIC);
    }
    public List getFinalMethods () {
        return filterMethods(METHOD_TYPE_FINAL);
    }
    
    
    
    
    /**
     * Returns null, not an empty list, when nothing has been collected; otherwise a new list of
     * the matching methods in collection order. A method can match several types, e.g. a public
     * static method is returned by both getPublicMethods and getStaticdMethods.
     */
    private List filterMethods (int methodType) {
        if (( methods == null ) || ( methods.size() < 1 )) {
            return null;
        }
                
        
        // filter the methods and return result
        Vector filterMethods = new Vector();
        Iterator it = methods.iterator();
        
        while (it.hasNext()) {
            Tree.MethodDef next = (Tree.MethodDef) it.next();
            FindUsagesResult fur = new FindUsagesResult(next);
            switch (methodType) {
                case (METHOD_TYPE_PUBLIC) :
                    if (fur.isPublic()) filterMethods.add(next);
                    break;
                case (METHOD_TYPE_PROTECTED) :
                    if (fur.isProtected()) filterMethods.add(next);
                    break;
                case (METHOD_TYPE_STATIC) :
                    if (fur.isStatic()) filterMethods.add(next);
                    break;
                case (METHOD_TYPE_PRIVATE) :
                    if (fur.isPrivate()) filterMethods.add(next);
                    break;
                case (METHOD_TYPE_FINAL) :
                    if (fur.isFinal()) filterMethods.add(next);
                    break;
                // METHOD_TYPE_DEFAULT adds nothing, so that type, or any value without a case,
                // gives an empty list.
                case (METHOD_TYPE_DEFAULT) :
                    break;
            } // end SWITCH
            
        } // end WHILE
        
        return filterMethods;
        
    }
    
    
    
    
    
    
    /**
     * Empties the list in place, so a list previously obtained from getMethods is emptied too.
     */
    public void clear() {
        methods.clear();
    }

    /**
     * Records the method before visiting its children, so a method precedes any method definitions
     * found inside it.
     */
    public void visitMethodDef(Tree.MethodDef tree) {
        // The FindUsagesResult here only feeds logging; these lines dereference tree.name, sym and
        // type, so a null among them would throw.
        if (Debug.isEnabled()) {
            Debug.debug(this, "");
            Debug.verboseBegin(this, "visitMethodDef");
            Debug.debug(this, "  tree.name:"+tree.name.toString());
            Debug.debug(this, "  tree.sym:"+tree.sym.toString());
            Debug.debug(this, "  tree.type:"+tree.type.toString());
            Debug.debug(this, "  tree.restype:"+((tree != null) && (tree.restype != null) ? tree.restype.toString() : "null"));
            
            FindUsagesResult fur = new FindUsagesResult(tree);
            Debug.debug(this, "  isPublic?    :"+fur.isPublic());
            Debug.debug(this, "  isProtected? :"+fur.isProtected());
            Debug.debug(this, "  isPrivate?   :"+fur.isPrivate());
            Debug.debug(this, "  isFinal?     :"+fur.isFinal());
            Debug.debug(this, "  isStatic?    :"+fur.isStatic());
        } // isEnabled
        methods.add(tree);
        super.visitMethodDef(tree);
    }


    /**
     * Numbers entries from zero, e.g. two methods give "MethodDefVisitor has 2 methods:  [0] ...;
     * [1] ...; " with each entry from sym.toJava().
     */
    public String toString() {
        if (( methods == null ) || ( methods.size() < 1 )) {
            return "[MethodDefVisitor is currently empty - maybe process has not been invoked yet]";
        }
                
        StringBuffer tostring = new StringBuffer();
        tostring.append("MethodDefVisitor has ");       
        tostring.append(methods.size()).append(" methods: ");

        Iterator it = methods.iterator();
        int i =0;
        while (it.hasNext()) {
            Tree.MethodDef next = (Tree.MethodDef) it.next();
            tostring.append(" [").append(i++).append("] ");
            tostring.append( next.sym.toJava() ).append("; ");
        } 

        return tostring.toString();
        
    }
    
    
}
