/*
 * Walks class definitions that match a path of names one level at a time, then takes the first
 * class, method or variable whose name equals the entry still sought. Names are compared with ==,
 * by object identity.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Name;

/** NameLocator searches the javac parse tree for the first occurrence of
    a given series of names (interpreted as type/method/field/variable). */
    public class NameLocator extends DefaultVisitor {
        public Tree result;
        Name[] names;
        Name lookingFor;
        int level = 0;


        NameLocator(Name[] n) {
            names = n;
            lookingFor = n[0];
        }

        public void visitClassDef(Tree.ClassDef tree) {
            if (result == null && tree.name == lookingFor) {
                // E.g. names {A, B, m}: class A sets lookingFor to B, class B sets it to m, then a
                // method or variable named m is taken.
                if (++level == names.length) {
                    result = tree;
                    return;
                } else
                    lookingFor = names[level];
            }
            super.visitClassDef(tree);
        }

        /**
         * Method bodies are not entered.
         */
        public void visitMethodDef(Tree.MethodDef tree) {
            if (result == null && tree.name == lookingFor) {
                result = tree;
                return;
            }
        }

        public void visitVarDef(Tree.VarDef tree) {
            if (result == null && tree.name == lookingFor) {
                result = tree;
                return;
            }
        }

}
