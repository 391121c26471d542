/*
 * Gathers every variable definition reached while walking a tree into one list, not only fields
 * but also parameters and locals inside method bodies, and then answers which of them carry a
 * given modifier. Each instance keeps its own list, which grows until clear is called. Modifier
 * tests come from a FindUsagesResult built for each definition at query time.
 */
package com.sun.forte4j.refactor;

import com.sun.forte4j.Debug;
import com.sun.studio.tools.javac.v8.tree.Tree;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Visitor for details about a field definition :
 * - if it has modifiers & which modfiers
 *
 */
public class FieldDefVisitor extends DefaultVisitor {
    
    /**
     * Never reassigned in this class, so it is never null; only clear empties it.
     */
    private List fields = new Vector();
    
    
    // Constants for specifying detailed which modifiers a field
    // has (private, static, etc...)
    public static final int FIELD_TYPE_DEFAULT = 0;
    public static final int FIELD_TYPE_PROTECTED = 1;
    public static final int FIELD_TYPE_PRIVATE = 3;
    public static final int FIELD_TYPE_PUBLIC = 4;
    public static final int FIELD_TYPE_STATIC = 5;
    public static final int FIELD_TYPE_FINAL = 6;
    public FieldDefVisitor() {
    }
    
    /**
     * Returns the shared list itself, so later visits or a clear change what the caller holds.
     */
    public List getFields() {
        return fields;
    }
    
    public List getPublicFields()
    {
        // Each of these getters rescans the whole list and returns a fresh vector in collection
        // order; a public static field, for example, appears in both the public and the static
        // results.
        return filterFields(FIELD_TYPE_PUBLIC);
    }
    
    public List getProtectedFields()
    {
        return filterFields(FIELD_TYPE_PROTECTED);
    }
    
    public List getPrivateFields()
    {
        return filterFields(FIELD_TYPE_PRIVATE);
    }
    
    public List getStaticdFields()
    {
        return filterFields(FIELD_TYPE_STATIC);
    }
    
    public List getFinalFields()
    {
        return filterFields(FIELD_TYPE_FINAL);
    }
    
    /**
     * Returns a subset of the found var defs
     */
    private List filterFields(int fieldType)
    {
        // With nothing collected the answer is null rather than an empty list, so callers must
        // check before iterating.
        if (fields != null && fields.size()>=1)
        {
            Iterator it = fields.iterator();
            Vector filterFields = new Vector();
            
            while (it.hasNext())
            {
                Tree.VarDef next = (Tree.VarDef)it.next();
                // have to create it after each entry
                FindUsagesResult fur = new FindUsagesResult(next);
                
                // A fieldType with no case here, such as FIELD_TYPE_DEFAULT, adds nothing, so the
                // result is an empty vector.
                switch (fieldType)
                {
                    case FIELD_TYPE_PUBLIC:
                        if (fur.isPublic())
                        {
                            filterFields.add(next);
                        }
                        break;
                    case FIELD_TYPE_PROTECTED:
                        if (fur.isProtected())
                        {
                            filterFields.add(next);
                        }
                        break;
                    case FIELD_TYPE_PRIVATE:
                        if (fur.isPrivate())
                        {
                            filterFields.add(next);
                        }
                        break;
                    case FIELD_TYPE_FINAL:
                        if (fur.isFinal())
                        {
                            filterFields.add(next);
                        }
                        break;
                    case FIELD_TYPE_STATIC:
                        if (fur.isStatic())
                        {
                            filterFields.add(next);
                        }
                        break;
                }
            }
            return filterFields;
            
            
        } else {
            
            return null;
        }
        
    }
    
    /**
     * Empties this visitor's list.
     */
    public void clear() {
        
        fields.clear();
    }
    
    public void visitVarDef(Tree.VarDef tree) {
        // Runs only when debugging is on, building a FindUsagesResult just to report the modifier
        // tests.
        if (Debug.isEnabled()){
            Debug.debug(this,"");
            Debug.verboseBegin(this,"visitVarDef");
            Debug.debug(this,"  tree.name:"+tree.name.toString());
            Debug.debug(this,"  tree.sym:"+((tree.sym!=null)?(tree.sym.toString()):"null"));
            Debug.debug(this,"  tree.type:"+((tree!=null && tree.type!=null)?(tree.type.toString()):"null"));
            Debug.debug(this,"  tree.vartype:"+((tree!=null && tree.vartype!=null)?(tree.vartype.toString()):"null"));
            Debug.debug(this,"  tree.init:"+((tree!=null && tree.init!=null)?(tree.init.toString()):"null"));
            FindUsagesResult fur = new FindUsagesResult(tree);
            Debug.debug(this,"  isPublic?    :"+fur.isPublic());
            Debug.debug(this,"  isProtected? :"+fur.isProtected());
            Debug.debug(this,"  isPrivate?   :"+fur.isPrivate());
            Debug.debug(this,"  isFinal?     :"+fur.isFinal());
            Debug.debug(this,"  isStatic?    :"+fur.isStatic());
            
        }
        
        // Added before descending, so a definition precedes any definitions in its initializer,
        // such as fields of an anonymous class.
        fields.add(tree);
        super.visitVarDef(tree);
    }
    
    public String toString() {
        if (fields != null && fields.size()>=1)
        {
            
            StringBuffer tostring = new StringBuffer();
            tostring.append("FieldDefVisitor has ");
            tostring.append(fields.size()).append(" fields: ");
            Iterator it = fields.iterator();
            int i =0;
            while (it.hasNext())
            {
                Tree.VarDef next = (Tree.VarDef)it.next();
                // Entries are numbered from zero in collection order and shown in their symbol's
                // toJava form.
                tostring.append(" [").append(i++).append("] ");
                tostring.append(next.sym.toJava()).append("; ");
                
            }
            return tostring.toString();
            
        } else {
            
            return "[FieldDefVisitor is currently empty - maybe process has not been invoked yet]";
        }
    }
    
}
