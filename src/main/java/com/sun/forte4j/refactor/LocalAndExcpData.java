/*
 * Finds the class member that encloses a statement range, then collects what the range needs from
 * its surroundings: local variable definitions, the targets of break and continue, return
 * statements in the range, and uncaught exceptions. The range is found by selecting top-level and
 * member definitions with processListForNearest and descending into a method at or before the
 * start. The collecting flag is set only inside blocks, and break, continue and return are
 * recorded only then. After the walk, fillInData runs a separate usage search for each local to
 * build the definition, use and read-write maps, then runs the exception visitor over the nearest
 * enclosing block.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LocalAndExcpData extends DefaultVisitor{
    public int pos1;
    public int pos2;
    public Tree.MethodDef method;
    public Tree.Block outerMostBlock;
    public Tree.Block nearestBlock;
    public ArrayList localVars = new ArrayList();
    public HashSet returnStatements = new HashSet();
    public HashSet breakAndContinue = new HashSet();
    public HashSet thrownExceptions = new HashSet();
    public HashMap varDefs = new HashMap();
    public HashMap varUses = new HashMap();
    public HashMap varReadAndWrites = new HashMap();
    public HashSet excps;
    boolean collecting = false;

    LocalAndExcpData(int l, int c, int l1, int c1){
        this.pos1 = Position.make(l, c);
        this.pos2 = Position.make(l1, c1);
    }

    /**
     * Advances while the next element starts at or before pos1, then returns the last such element
     * only if the one after it is missing or starts after pos2. For example, with starts 10, 50
     * and 90, pos1 60 and pos2 80, it returns the element at 50; with pos2 95 it returns null. The
     * first element is taken without checking its own position.
     */
    public Tree processListForNearest(List trees) {
        Tree prev = trees.nonEmpty() ? (Tree)trees.head : null;
        Tree cur = null;
        while (prev != null) {
            trees = trees.tail;
            cur = trees.nonEmpty() ? (Tree)trees.head : null;
            if (cur == null || cur.pos > pos1 ) {
                break;
            }
            prev = cur;
        }
        if (prev != null && (cur == null || cur.pos > pos2)) {
            return prev;
        }
        else {
            return null;
        }
    }

    public void visitTopLevel(Tree.TopLevel tree) {
        Tree cdef = processListForNearest(tree.defs);
        if (cdef != null) {
            cdef.accept(this);
        }
        fillInData();
    }

    public void visitClassDef(Tree.ClassDef tree) {
        // Inside a block, a class is traversed normally; otherwise the per-member state is reset
        // and the search goes down to the matching member of this class. The var maps are not
        // reset.
        if (collecting) {
            super.visitClassDef(tree);
            return;
        }
        // to support reusing for inner class
        this.method = null;
        this.outerMostBlock = null;
        this.nearestBlock = null;
        this.localVars.clear();
        this.returnStatements.clear();
        this.breakAndContinue.clear();
        this.thrownExceptions.clear();
        Tree memberToProcess = processListForNearest(tree.defs);
        if (memberToProcess != null) {
            memberToProcess.accept(this);
        }
    }

    public void visitMethodDef(Tree.MethodDef tree) {
        // Only methods starting at or before pos1 are entered.
        if (tree.pos != 0 && tree.pos <= pos1 ) { // skip trees without a position
            this.method = tree;
            super.visitMethodDef(tree);
        }
    }

    public void process(Tree tree) {
        if (tree != null && tree.pos != 0 )
            tree.accept(this);
    }

    /**
     * Collects local variable definitions; fields are skipped.
     */
    public void visitVarDef(Tree.VarDef tree) {
        // no fields in list
        if (!(tree.sym.owner instanceof Symbol.ClassSymbol)) {
            localVars.add(tree);
        }
        super.visitVarDef(tree);
    }

    public void visitBlock(Tree.Block tree) {
        // do not traverse what is not necessary!
        if (tree.pos > pos2) {
            return;
        }

        if (outerMostBlock == null) {
            outerMostBlock = tree;
        }
        // Blocks are entered from outer to inner, so this ends on the innermost block whose span
        // covers the whole range.
        if (tree.pos <= pos1 && tree.endpos >= pos2) {
            nearestBlock = tree;
        }
        // The outer value is restored so that collecting stays false outside blocks.
        boolean outerCollecting = this.collecting;
        this.collecting = true;
        this.process(tree.stats);
        this.collecting = outerCollecting;
    }

    public void visitBreak(Tree.Break tree) {
        if (collecting && inRange(tree)) {
            breakAndContinue.add(tree.target);
        }
    }

    public void visitContinue(Tree.Continue tree) {
        if (collecting && inRange(tree)) {
            breakAndContinue.add(tree.target);
        }
    }

    public void visitReturn(Tree.Return tree) {
        // The returned expression is visited first so that nested constructs in it are handled.
        this.process(tree.expr);
        if (collecting && inRange(tree)) {
            returnStatements.add(tree);
        }
    }

    private void fillInData() {
        for (int i = 0; i < localVars.size(); i++) {
            Tree.VarDef local = (Tree.VarDef)localVars.get(i);
            // Each local declared at or before pos2 is searched across the whole method, or across
            // the first block reached when there is no method. The symbol constructor is used, so
            // the declaration is not counted as a read.
            if (local.pos <= pos2) {
                FindVariableUsagesVisitor v = new FindVariableUsagesVisitor(local.sym);
                if (method != null) {
                    v.process(this.method);
                }
                else {
                    v.process(this.outerMostBlock);
                }
                // Increments and decrements are merged into the compound assignments, and these
                // are stored both as writes and as reads because they do both. The declaration is
                // then added as a write.
                v.opAssignUses.putAll(v.incrDecrUses);
                varReadAndWrites.put(local, v.opAssignUses);
                v.writeUses.putAll(v.opAssignUses);
                v.readUses.putAll(v.opAssignUses);
                v.writeUses.put(local, local.sym);
                varDefs.put(local, v.writeUses);
                varUses.put(local, v.readUses);
            }
        }
        GetExceptionsVisitor excpVisitor = new GetExceptionsVisitor(pos1, pos2);
        // When no block covers the range, nearestBlock is null, so nothing is visited and excps is
        // empty.
        excpVisitor.process(nearestBlock);
        excps = excpVisitor.result;
    }

    public String toString() {
        return "Statements from: " + pos1 + " to: " + pos2 + "; vardefs: " + varDefs + "; varuses: " + varUses;
    }

    private boolean inRange(Tree tree) {
        // Both ends are inclusive.
        return tree.pos >= pos1 && tree.pos <= pos2;
    }
}
