/*
 * Represents one node in a tree of nested blocks, holding a parent link, its child blocks and the
 * VarDefNode entries declared in it, both kept in insertion order, plus a number assigned by the
 * caller. The links are set separately: addChildBlockNode does not set the child's parent.
 */
package com.sun.forte4j.refactor;

import java.util.Vector;

class BlockNode {

    private BlockNode parent;
    private Vector childBlockNodes = new Vector();
    private Vector varDefNodes = new Vector();
    private int nodeNumber;

    public BlockNode() {
    }

    /* -------- Class Tree navigation assist methods ----------------------- */
    public void setParentNode(BlockNode blockNode) {
        this.parent = blockNode;
    }

    public BlockNode getParentNode() {
        return parent;
    }

    public void addVarDefNode(VarDefNode varDefNode) {
        varDefNodes.add(varDefNode);
    }

    public Vector getVarDefNodes() {
        return varDefNodes;
    }

    public void addChildBlockNode(BlockNode blockNode) {
        childBlockNodes.add(blockNode);
    }

    public Vector getChildBlockNodes() {
        return childBlockNodes;
    }

    public void setNumber(int num) {
        this.nodeNumber = num;
    }

    public int getNumber() {
        return nodeNumber;
    }
} // end class BlockNode
