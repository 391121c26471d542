/*
 * Pairs one variable declaration node with the BlockNode that encloses it. Both are set through
 * plain setters and default to null.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;

class VarDefNode {
    
    private Tree.VarDef varDef;
    private BlockNode parentblockNode;
    public void setParent( BlockNode blockNode ){
        this.parentblockNode = blockNode;
    }
    public BlockNode getParent( ){
        return this. parentblockNode;
    }
    
    public void setVarDef( Tree.VarDef varDef){
        this.varDef = varDef;
    }
    public Tree.VarDef getVarDef(){
        return varDef;
    }
}
