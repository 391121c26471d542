/*
 * Walks a javac syntax tree depth first, visiting each node's children in source order and doing
 * nothing at leaves, so a subclass overrides only the visit methods it needs and calls super to
 * keep descending. Every child, single or in a list, goes through process(Tree), which dispatches
 * with accept; a subclass that overrides process(Tree) thereby filters every node of the walk.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;

public abstract class DefaultVisitor extends Tree.Visitor {
    /** Ordinary visit operation on lists of trees. */
    public void process(List trees) {
        // A null list is skipped; otherwise the cons list is walked head by head until its empty
        // tail.
        if (trees == null)
            return;
        for (List l = trees; l.nonEmpty(); l = l.tail)
            process((Tree) l.head);
    }

    /**
     * Unlike process(List), these helpers do not test for null, so callers must pass a list,
     * possibly empty.
     */
    public void processVarDefs(List trees) {
        for (List l = trees; l.nonEmpty(); l = l.tail)
            process((Tree) l.head);
    }

    public void processTypeParams(List trees) {
        for (List l = trees; l.nonEmpty(); l = l.tail)
            process((Tree) l.head);
    }

    public void processCases(List trees) {
        for (List l = trees; l.nonEmpty(); l = l.tail)
            process((Tree) l.head);
    }

    public void processCatchers(List trees) {
        for (List l = trees; l.nonEmpty(); l = l.tail)
            process((Tree) l.head);
    }

    public void process(Tree tree) {
        // Optional children, such as a missing else part or initializer, are null and skipped
        // here, so visit methods need no checks of their own.
        if (tree == null)
            return;
        tree.accept(this);
    }

    /** Visitor method: toplevel name.
     */
    public void visitTopLevel(Tree.TopLevel tree) {
        process(tree.pid);
        process(tree.defs);
    }

    /** Visitor method: import clauses.
     */
    public void visitImport(Tree.Import tree) {
        process(tree.qualid);
    }

    /** Visitor method: class definition.
     */
    public void visitClassDef(Tree.ClassDef tree) {
        // Modifiers and the class name are not walked; type parameters, supertypes and members
        // are, in that order.
        process(tree.typarams);
        process(tree.extending);
        process(tree.implementing);
        process(tree.defs);
    }

    /** Visitor method: method definition.
     */
    public void visitMethodDef(Tree.MethodDef tree) {
        // A null body, as for an abstract method, is skipped by process.
        process(tree.restype);
        process(tree.typarams);
        process(tree.params);
        process(tree.thrown);
        process(tree.body);
    }

    /** Visitor method: variable/field definition.
     */
    public void visitVarDef(Tree.VarDef tree) {
        // The variable name is not a child tree, so a subclass sees it only by overriding this
        // method.
        process(tree.vartype);
        process(tree.init);
    }

    public void visitSkip(Tree.Skip tree) {
    }

    public void visitBlock(Tree.Block tree) {
        process(tree.stats);
    }

    public void visitDoLoop(Tree.DoLoop tree) {
        // Body before condition, matching the do-while source order.
        process(tree.body);
        process(tree.cond);
    }

    public void visitWhileLoop(Tree.WhileLoop tree) {
        process(tree.cond);
        process(tree.body);
    }

    public void visitForLoop(Tree.ForLoop tree) {
        process(tree.init);
        process(tree.cond);
        process(tree.step);
        process(tree.body);
    }

    public void visitLabelled(Tree.Labelled tree) {
        process(tree.body);
    }

    public void visitSwitch(Tree.Switch tree) {
        process(tree.selector);
        process(tree.cases);
    }

    public void visitCase(Tree.Case tree) {
        // The default case has a null pattern, which process skips.
        process(tree.pat);
        process(tree.stats);
    }

    public void visitSynchronized(Tree.Synchronized tree) {
        process(tree.lock);
        process(tree.body);
    }

    public void visitTry(Tree.Try tree) {
        process(tree.body);
        process(tree.catchers);
        process(tree.finalizer);
    }

    public void visitCatch(Tree.Catch tree) {
        process(tree.param);
        process(tree.body);
    }

    public void visitConditional(Tree.Conditional tree) {
        process(tree.cond);
        process(tree.truepart);
        process(tree.falsepart);
    }

    public void visitIf(Tree.If tree) {
        process(tree.cond);
        process(tree.thenpart);
        process(tree.elsepart);
    }

    public void visitExec(Tree.Exec tree) {
        process(tree.expr);
    }

    public void visitBreak(Tree.Break tree) {
    }

    public void visitContinue(Tree.Continue tree) {
    }

    public void visitReturn(Tree.Return tree) {
        process(tree.expr);
    }

    public void visitThrow(Tree.Throw tree) {
        process(tree.expr);
    }

    public void visitAssert(Tree.Assert tree) {
        process(tree.cond);
        process(tree.detail);
    }

    public void visitApply(Tree.Apply tree) {
        process(tree.meth);
        process(tree.args);
    }

    public void visitNewClass(Tree.NewClass tree) {
        // The anonymous class body in def is walked last, so class definitions inside new
        // expressions reach visitClassDef.
        process(tree.encl);
        process(tree.clazz);
        process(tree.args);
        process(tree.def);
    }

    public void visitNewArray(Tree.NewArray tree) {
        process(tree.elemtype);
        process(tree.dims);
        process(tree.elems);
    }

    public void visitParens(Tree.Parens tree) {
        process(tree.expr);
    }

    public void visitAssign(Tree.Assign tree) {
        process(tree.lhs);
        process(tree.rhs);
    }

    public void visitAssignop(Tree.Assignop tree) {
        process(tree.lhs);
        process(tree.rhs);
    }

    public void visitUnary(Tree.Unary tree) {
        process(tree.arg);
    }

    public void visitBinary(Tree.Binary tree) {
        process(tree.lhs);
        process(tree.rhs);
    }

    public void visitTypeCast(Tree.TypeCast tree) {
        // Type before expression here, but after it for instanceof below, following source order.
        process(tree.clazz);
        process(tree.expr);
    }

    public void visitTypeTest(Tree.TypeTest tree) {
        process(tree.expr);
        process(tree.clazz);
    }

    public void visitIndexed(Tree.Indexed tree) {
        process(tree.indexed);
        process(tree.index);
    }

    public void visitSelect(Tree.Select tree) {
        // Only the qualifier is walked; the selected name is not a child tree, so a subclass must
        // test the Select itself.
        process(tree.selected);
    }

    /**
     * Identifiers, literals and primitive type names are leaves, so a subclass must override
     * visitIdent to see identifier uses.
     */
    public void visitIdent(Tree.Ident tree) {
    }

    public void visitLiteral(Tree.Literal tree) {
    }

    public void visitTypeIdent(Tree.TypeIdent tree) {
    }

    public void visitTypeArray(Tree.TypeArray tree) {
        process(tree.elemtype);
    }
}
