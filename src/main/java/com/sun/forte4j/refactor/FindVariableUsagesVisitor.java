/*
 * Walks a syntax tree and sorts each occurrence of one variable symbol by how it is accessed.
 * Occurrences are matched by identity of the resolved symbol on identifiers and member selects.
 * Assignments, compound assignments and ++/-- record the written tree before their operands are
 * visited, which keeps a written name out of the read map. Statement-level expressions pass their
 * Exec node as context, so a write whose value is discarded is told apart from one nested inside a
 * larger expression.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Name;

import java.util.HashMap;

/**
 * Collects the read and write uses of a variable.
 */
public class FindVariableUsagesVisitor extends DefaultVisitor implements UsagesVisitor {

    /** a programmer visible name of the variable */
    public Name variableName;
    /** symbol of the variable */
    public final Symbol sym;

    /** The variable definition */
    public Tree.VarDef vd;

    /** The current file */
    public String curFile;

    /** A hashmap for storing read uses of the variable */
    HashMap readUses = new HashMap();
    /** A hashmap for storing writes uses of the variable */
    HashMap writeUses = new HashMap();
    // writes to array elements
    HashMap elemWriteUses = new HashMap();
    // writes whose value is also used, e.g. y = (x = 1)
    HashMap readWriteUses  = new HashMap();
    /**
     * Maps each written lhs tree to the assignment, compound assignment or unary tree that wrote
     * it.
     */
    HashMap writeUseParents = new HashMap();
    // of the form 'x += expr'
    HashMap opAssignUses = new HashMap();
    // of the form x++ or x--
    HashMap incrDecrUses = new HashMap();

    public FindVariableUsagesVisitor(Tree.VarDef vd) {
        // Only this constructor sets vd, which makes visitVarDef record the declaration itself as
        // a read use; the symbol constructor leaves vd null.
        this(vd.sym);
        this.vd = vd;
    }

    public FindVariableUsagesVisitor(Symbol.VarSymbol s) {
        this.sym = s;
        variableName = s.name;
    }

    public void visitTopLevel(Tree.TopLevel tree) {
        curFile = tree.sourcefile.toString();
        this.process(tree.defs);
    }

    public void visitVarDef(Tree.VarDef tree) {
        if (tree == vd) {
            readUses.put(tree, tree.sym);
        }
        this.process(tree.vartype);
        this.process(tree.init);
    }

    public void visitSelect(Tree.Select tree) {
        // could be something like x.y, but x should anyway be visited ..
        if (tree.sym == sym && !writeUses.containsKey(tree)) {
            readUses.put(tree, tree.sym);
        }
        this.process(tree.selected);
    }

    /**
     * Records a read use of the variable unless it is already recorded as a write.
     */
    public void visitIdent(Tree.Ident tree) {
        if (tree.sym == sym && !writeUses.containsKey(tree)) {
            readUses.put(tree, tree.sym);
        }
    }


    /**
     * The context is the Exec node for a plain statement, and null when the write is reached as a
     * nested expression. For example, x in "x = 1;" is only a write, while x in "y = (x = 1);" is
     * also put in readWriteUses.
     */
    private void addWriteUse(Tree lhs, Symbol sym, Tree parent, Tree context) {
        writeUses.put(lhs, sym);
        writeUseParents.put(lhs, parent);
        if (!(context instanceof Tree.Exec)) {
            readWriteUses.put(lhs, sym);
        }
    }

    /**
     * Returns true only when the target resolves to this symbol. For an indexed target such as
     * a[i] = 0, only the array expression is checked, and a is put in elemWriteUses but not in
     * writeUses, so a later visit can still count it as a read. A deeper target such as a[i][j]
     * has an Indexed array expression and returns false.
     */
    private boolean checkWriteAccess(Tree lhs,  Tree parent, Tree context) {
        boolean ret = false;
        if (lhs instanceof Tree.Select ) {
            if (ret = (((Tree.Select)lhs).sym == sym) ) {
                addWriteUse(lhs,((Tree.Select)lhs).sym, parent, context);
            }
        }
        else if (lhs instanceof Tree.Ident) {
            if (ret =  (((Tree.Ident)lhs).sym == sym)) {
                addWriteUse(lhs,((Tree.Ident)lhs).sym, parent, context);
            }
        }
        else if (lhs instanceof Tree.Indexed ) { // array expr
            lhs = ((Tree.Indexed)lhs).indexed;
            if (lhs instanceof Tree.Select ) {
                if (ret = (((Tree.Select)lhs).sym == sym)) {
                    elemWriteUses.put(lhs,((Tree.Select)lhs).sym);
                }
            }
            else if (lhs instanceof Tree.Ident ) {
                if (ret = (((Tree.Ident)lhs).sym == sym)) {
                    elemWriteUses.put(lhs, ((Tree.Ident)lhs).sym);
                }
            }
        }

        return ret;
    }


    /**
     * Assignment, unary and compound assignment statements are handed over with the Exec node as
     * context; any other expression is visited normally.
     */
    public void visitExec(Tree.Exec tree) {
        Tree expr = tree.expr;
        if (expr instanceof Tree.Assign ) {
            visitAssign((Tree.Assign)expr, tree);
        }
        else if (expr instanceof Tree.Unary) {
            visitUnary((Tree.Unary)expr, tree);
        }
        else if (expr instanceof Tree.Assignop) {
            visitAssignop((Tree.Assignop)expr, tree);
        }
        else {
            this.process(expr);
        }
    }

    public void visitAssign(Tree.Assign tree) {
        visitAssign(tree, null);
    }

    private void visitAssign(Tree.Assign tree, Tree context) {
        checkWriteAccess(tree.lhs, tree, context);
        this.process(tree.lhs);
        this.process(tree.rhs);
    }

    public void visitAssignop(Tree.Assignop tree) {
        visitAssignop(tree, null);
    }

    private void visitAssignop(Tree.Assignop tree, Tree context) {
        if (checkWriteAccess(tree.lhs, tree, context)) {
            opAssignUses.put(tree.lhs, tree);
        }
        this.process(tree.lhs);
        this.process(tree.rhs);
    }

    public void visitUnary(Tree.Unary tree) {
        visitUnary(tree, null);
    }

    private void visitUnary(Tree.Unary tree, Tree context) {
        // Only the four increment and decrement tags count as writes; other unary operators such
        // as negation just have their operand visited.
        if (tree.tag == Tree.POSTINC || tree.tag == Tree.POSTDEC ||
            tree.tag == Tree.PREINC || tree.tag == Tree.PREDEC) {
            if (checkWriteAccess(tree.arg, tree, context)) {
                incrDecrUses.put(tree.arg, tree);
            }
        }
        this.process(tree.arg);
    }

    /**
     * Just returns if there are any uses at all.
     */
    public boolean hasNoUses() {
        // Only reads and whole-variable writes count, so a variable with nothing but array element
        // writes still reports no uses.
        return readUses.isEmpty() && writeUses.isEmpty();
    }

    /**
     * New maps replace the old ones rather than emptying them, so maps a caller already holds keep
     * their contents.
     */
    void clear() {
        readUses = new HashMap();
        writeUses = new HashMap();
        elemWriteUses = new HashMap();
        readWriteUses  = new HashMap();
        writeUseParents = new HashMap();
        opAssignUses = new HashMap();
        incrDecrUses = new HashMap();
    }

    /**
     * Later maps overwrite values for the same tree key: a written lhs ends up mapped to its
     * parent tree from writeUseParents, or to the operator tree when it is a compound assignment
     * or ++/--. Returns null, not an empty map, when nothing was found.
     */
    public HashMap getUses() {
        HashMap alluses = new HashMap();
        alluses.putAll(readUses);
        alluses.putAll(writeUses);
        alluses.putAll(elemWriteUses);
        alluses.putAll(readWriteUses);
        alluses.putAll(writeUseParents);
        alluses.putAll(opAssignUses);
        alluses.putAll(incrDecrUses);
        if (alluses.size() == 0) {
            return null;
        }
        return alluses;
    }
}
