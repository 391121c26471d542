/*
 * Finds the class definition starting at the target position, or else the one starting latest
 * before it; classes declared inside blocks are ignored.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Position;

/** NearestClassDef finds the class declaration starting at, or closest
    before, a given line/column pair. */
    public class NearestClassDef extends DefaultVisitor {
        public Tree.ClassDef result;
        int line;
        int col;
        int pos;


        NearestClassDef(int l, int c) {
            line = l;
            col = c;
            pos = Position.make(line, col);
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
            super.processTypeParams(tree.typarams);
            super.process(tree.extending);
            super.process(tree.implementing);
            super.process(tree.defs);
            if (tree.pos < pos && (result == null || result.pos < tree.pos)) {
                result = tree;
            }
        }

        public void visitBlock(Tree.Block tree) {
            // don't examine
        }

}
