/*
 * Walks compilation units for every reference to one class symbol, matched by identity, and files
 * each one into maps. Imports are keyed by source file name; other references are kept together
 * with the class's own definition and constructors; qualified names go into a third map. The maps
 * grow across units until clear is called, and getUses joins the given unit's import with the
 * non-import uses.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Name;

import java.util.HashMap;

/**
 * Finds uses of a particular class name. Several collections are available upon completion.
 */
public class FindClassUsagesVisitor extends DefaultVisitor implements UsagesVisitor {

    public Name className;
    public final Symbol sym;
    public String src;
    public Tree.ClassDef cd;
    public HashMap nonImportUses = new HashMap(); // Select, Ident, the ClassDef and its constructor MethodDefs
    public HashMap importUses = new HashMap(); // Import , key : sourceFile name, Value : Select or Ident
    public HashMap qNameUses = new HashMap();      // Select, Import: occurences of the full name of the class

    public FindClassUsagesVisitor(Tree.ClassDef cd) {
        this(cd.sym);
        // cd is set only here, after the delegated constructor; visitClassDef records a definition
        // only when it is this exact tree.
        this.cd = cd;
    }

    public FindClassUsagesVisitor(Symbol.ClassSymbol s) {
        sym = s;
        className = s.name;
    }

    public void process(Tree tree) {
        // A tree at position 0 is skipped along with its whole subtree.
        if (tree == null || tree.pos == 0)
            return;
        tree.accept(this);
    }

    // Visitor methods
    // ===============
    public void visitTopLevel(Tree.TopLevel tree) {
        src = tree.sourcefile.toString();
        super.visitTopLevel(tree);
    }

    public void visitClassDef(Tree.ClassDef tree) {
        if (tree == cd)
            nonImportUses.put(tree, sym);
        super.visitClassDef(tree);
    }

    public void visitMethodDef(Tree.MethodDef tree) {
        if (tree.sym != null && tree.sym.isConstructor() && tree.sym.owner == sym)
            nonImportUses.put(tree, sym);
        super.visitMethodDef(tree);
    }

    public void visitSelect(Tree.Select tree) {
        if (tree.sym == sym) {
            nonImportUses.put(tree, tree.sym);
            qNameUses.put(tree, tree.sym);
        }
        super.visitSelect(tree);
    }

    public void visitIdent(Tree.Ident tree) {
        if (tree.sym == sym)
            nonImportUses.put(tree, tree.sym);
    }

    public void visitImport(Tree.Import tree) {
        Tree id = tree.qualid;
        if (id instanceof Tree.Select && ((Tree.Select)id).sym == sym) {
            // One entry per source file, so a later matching import in the same file replaces the
            // earlier one.
            importUses.put(src, id);
            qNameUses.put(id, sym);
        } else if (id instanceof Tree.Ident && ((Tree.Ident)id).sym == sym)
            importUses.put(src, id);
        // This walks the qualifier through visitSelect, so a matching imported Select is also
        // entered in nonImportUses.
        super.visitImport(tree);
    }
    
    /** Get all uses of this class in the given Compilation Unit (TopLevel).
     */
    
    public HashMap getUses(Tree.TopLevel t) {
        HashMap ret = new HashMap();
        Tree node = (Tree)importUses.get(t.sourcefile.toString());
        if (node != null)
            ret.put(node, sym);
        ret.putAll(nonImportUses);
        return ret;
    }

    public void clear(){
        importUses.clear();
        nonImportUses.clear();
        qNameUses.clear();
    }
}
