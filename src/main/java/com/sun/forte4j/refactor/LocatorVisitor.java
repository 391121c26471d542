package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Position;

/** LocatorVisitor looks for a user-supplied line/column pair in the source
    code. A tree starting exactly at that position is taken as the result;
    otherwise the tree starting closest before the position is kept. */
    public class LocatorVisitor extends DefaultVisitor {
        public Tree result;
        int pos;


        LocatorVisitor(int l, int c) {
            pos = Position.make(l, c);
        }

        public void locate(Tree tree) {
            process(tree);
        }

        public void process(Tree tree) {
            if (tree != null && tree.pos != 0) {
                if (tree.pos == pos) {
                    // unlikely but possible
                    result = tree;
                } else {
                    tree.accept(this);
                    if (tree.pos < pos &&
                            (result == null || result.pos < tree.pos)) {
                        result = tree;
                    }
                }
            }
        }

}
