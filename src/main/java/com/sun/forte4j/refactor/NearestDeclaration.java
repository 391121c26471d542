/*
 * Runs the same search over class, method and variable definitions. A declaration starting exactly
 * at the target wins at once; otherwise the one starting latest before it is kept. Any Tree.Block
 * handed to visitBlock is skipped, so declarations inside blocks never become candidates.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Position;

/** NearestDeclaration finds the class, method or variable declaration
    starting at, or closest before, a given line/column pair. */
    public class NearestDeclaration extends DefaultVisitor {
        public Tree result;
        int pos;


        NearestDeclaration(int l, int c) {
            pos = Position.make(l, c);
        }

        public void locate(Tree tree) {
            if (tree.pos != 0)
                process(tree);
        }

        public void visitClassDef(Tree.ClassDef tree) {
            if (tree.pos == pos) {
                result = tree;
                return;
            }
            super.visitClassDef(tree);
            if (tree.pos < pos && (result == null || result.pos < tree.pos)) {
                result = tree;
            }
        }

        public void visitVarDef(Tree.VarDef tree) {
            if (tree.pos == pos) {
                result = tree;
                return;
            }
            super.visitVarDef(tree);
            if (tree.pos < pos && (result == null || result.pos < tree.pos)) {
                result = tree;
            }
        }

        public void visitMethodDef(Tree.MethodDef tree) {
            if (tree.pos == pos) {
                result = tree;
                return;
            }
            super.visitMethodDef(tree);
            if (tree.pos < pos && (result == null || result.pos < tree.pos)) {
                result = tree;
            }
        }

        public void visitBlock(Tree.Block tree) {
            // don't examine
        }

}
