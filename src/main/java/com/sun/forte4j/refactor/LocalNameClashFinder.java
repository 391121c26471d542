package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;

import java.util.Vector;

public class LocalNameClashFinder extends DefaultVisitor {
    Tree.VarDef vd;
    String newName;
    PotentialNameClashes result;
    private static BlockNode currentBlockNode = null;  
    private static int num = 0;
    /* Node in which the local variable to be renamed belongs.
       This is the parent node in the tree structure in which we search
       for declarations with newName. */
    private VarDefNode varDefNodeBeingRenamed;
    private static String debugPrefix = "";
    private static boolean debugFlag = false;
    private static Tree.VarDef clashingWithVar;
    
    LocalNameClashFinder(Tree.VarDef var, String nameToCheck) {
        if (debugFlag) {
            System.out.println("--------------------------------------------------------------------");
            System.out.println(
                "In LocalNameClashFinder()  var=" + var.name + "nameToCheck="+ 
                nameToCheck);
        }
        
        vd = var;
        newName = nameToCheck;
        currentBlockNode = null;
        num = 0;
        varDefNodeBeingRenamed = null;
    }

    public void visitBlock(Tree.Block tree) {
        String savePrefix = "";
        if (debugFlag) {
            System.out.println("In visitBlock(): ");                
            savePrefix = debugPrefix;
            debugPrefix = debugPrefix + ">>>>";
        }
        // Create a BlockNode, set the parent to currentBlockNode.
        BlockNode blockNode = new BlockNode();
        blockNode.setParentNode(currentBlockNode);
        blockNode.setNumber(num);
        if (currentBlockNode != null) 
            currentBlockNode.addChildBlockNode(blockNode);
        num++;
        // Set currentBlockNode to the blockNode just created.
        currentBlockNode = blockNode;
        if (debugFlag)
            System.out.println(debugPrefix + "Created blockNode " + (num-1));
        // Continue to visit the children of the block.
        super.visitBlock(tree);
        // Go back up to the parent of this block when you reach here.
        currentBlockNode = blockNode.getParentNode();
        if (debugFlag) {
            if (currentBlockNode != null)
                System.out.println(debugPrefix + "returning back to scope blockNode " + currentBlockNode.getNumber());
            debugPrefix = savePrefix; 
        }
    }

    public void visitMethodDef(Tree.MethodDef tree) {
        String savePrefix = "";
        if (debugFlag) {
            System.out.println("In visitBlock(): ");                
            savePrefix = debugPrefix;
            debugPrefix = debugPrefix + ">>>>";
        }
        // Create a BlockNode, set the parent to currentBlockNode.
        BlockNode blockNode = new BlockNode();
        blockNode.setParentNode(currentBlockNode);
        blockNode.setNumber(num);
        if (currentBlockNode != null) 
            currentBlockNode.addChildBlockNode(blockNode);
        num++;
        // Set currentBlockNode to the blockNode just created.
        currentBlockNode = blockNode;
        if (debugFlag)
            System.out.println(debugPrefix + "Created blockNode " + (num-1));
        // Continue to visit the children of the block.
        super.visitMethodDef(tree);
        // Go back up to the parent of this block when you reach here.
        currentBlockNode = blockNode.getParentNode();
        if (debugFlag) {
            if (currentBlockNode != null)
                System.out.println(debugPrefix + "returning back to scope blockNode " + currentBlockNode.getNumber());
            debugPrefix = savePrefix; 
        }
    }
        
  
    public void visitForLoop(Tree.ForLoop tree) {
        String savePrefix = "";
        if (debugFlag) {
            System.out.println("In visitBlock(): ");                
            savePrefix = debugPrefix;
            debugPrefix = debugPrefix + ">>>>";
        }
        // Create a BlockNode, set the parent to currentBlockNode.
        BlockNode blockNode = new BlockNode();
        blockNode.setParentNode(currentBlockNode);
        blockNode.setNumber(num);
        if (currentBlockNode != null) 
            currentBlockNode.addChildBlockNode(blockNode);
        num++;
        // Set currentBlockNode to the blockNode just created.
        currentBlockNode = blockNode;
        if (debugFlag)
            System.out.println(debugPrefix + "Created blockNode " + (num-1));
        // Continue to visit the children of the block.
        super.visitForLoop(tree);
        // Go back up to the parent of this block when you reach here.
        currentBlockNode = blockNode.getParentNode();
        if (debugFlag) {
            if (currentBlockNode != null)            
                System.out.println(debugPrefix + "returning back to scope blockNode " + currentBlockNode.getNumber());        
            debugPrefix = savePrefix;                                            
        }
    }

    /** VarDef nodes are also created but just for reference. 
     * This is to mark the parent field of the node.
     */ 
    public void visitVarDef(Tree.VarDef tree) {
        VarDefNode varDefNode = new VarDefNode();
        varDefNode.setVarDef(tree);
        varDefNode.setParent(currentBlockNode);
        if (currentBlockNode != null)
            currentBlockNode.addVarDefNode(varDefNode);
        if (debugFlag)
            System.out.println(debugPrefix + "In visitVarDef(): comparing objects " + (tree == vd));
        if (tree == vd)
            varDefNodeBeingRenamed = varDefNode;
        if (debugFlag) {            
            if (currentBlockNode != null) 
                System.out.println(debugPrefix + "parent of varDef " + tree.toString() + "  is " + currentBlockNode.getNumber());
        }
        super.visitVarDef(tree);
    }

    public boolean calculateResult() {
        // Returns false if there is no clash, returns true otherwise.
        BlockNode node = varDefNodeBeingRenamed.getParent();
        if (debugFlag)
            System.out.println("calculateResult(): Calculating result. Starting at " + node.getNumber());        
        if (debugFlag)
            System.out.println("calculateResult(): Searching for variable upwards till root");
        boolean found = findClashesGoingUpwards(node);
        if (found) {
            if (debugFlag)
                System.out.println("calculateResult(): Found variable: returning true");
            createResult();
            return found;
        }
        else {
            // Search down the tree for the occurrence of newName.
            if (debugFlag) {
                System.out.println("calculateResult(): Did not find variable moving up till root");
                System.out.println("calculateResult(): Searching for variable downwards");                
            }
            node = varDefNodeBeingRenamed.getParent();
            found = findClashesGoingDownwards(node);
            if (found) {
                if (debugFlag)
                    System.out.println("calculateResult(): Found variable: returning true");
                createResult();
                return found;
            }
            else 
                return false;
        }
    }
    
    private void createResult() {
        result = new PotentialNameClashes(clashingWithVar.sym, clashingWithVar, PotentialNameClashes.VAR_VARINSCOPE, null);
    }
    
    private boolean findClashesAtNodeChildren(BlockNode blockNode) {
        if (debugFlag)
            System.out.println("findClashesAtNodeChildren(): Looking at blockNode " + blockNode.getNumber());
        Vector children = blockNode.getVarDefNodes();
        for(int index = 0; index < children.size(); index++) {
            VarDefNode child = (VarDefNode)children.get(index);
            if (debugFlag)
                System.out.println(debugPrefix + "findClashesAtNodeChildren(): Looking at " + child.getVarDef().toString());
            if (newName.equals(child.getVarDef().name.toString())) {
                if (debugFlag)
                    System.out.println("findClashesAtNodeChildren(): Found variable here");
                clashingWithVar = child.getVarDef();
                return true;
            }
        }
        if (debugFlag)
            System.out.println("findClashesAtNodeChildren(): Did not find variable at this block " + blockNode.getNumber());
        return false;
    }
    
    private boolean findClashesGoingUpwards(BlockNode blockNode) {
        // Start going up till the root. 
        boolean found;
        while(true) {
            if (blockNode == null)
                break;
            else {
                found = findClashesAtNodeChildren(blockNode);
                if (found) {
                    if (debugFlag)
                        System.out.println("findClashesGoingUpwards(): Found variable: returning true");                        
                    return found;
                }
                blockNode = blockNode.getParentNode();
            }
        }
        return false;
    }
    
    private boolean findClashesGoingDownwards(BlockNode blockNode) {
        boolean found;
        if (debugFlag)            
            System.out.println("findClashesGoingDownwards() for blockNode " + blockNode.getNumber());
        Vector  childBlocks =  blockNode.getChildBlockNodes();
        // childBlocks.size() could be zero if our starting node itself has no children.
        for (int i = 0; i < childBlocks.size(); i++) {
            found = findClashesAtNodeChildren((BlockNode)childBlocks.get(i));
            if (found) {
                if (debugFlag)            
                    System.out.println("In findClashesGoingDownwards(): returning true");        
                return found;
            }
            found = findClashesGoingDownwards((BlockNode) childBlocks.get(i));
            if (found) {
                if (debugFlag)            
                    System.out.println("In findClashesGoingDownwards(): returning true");        
                return found;
            }
        }
        return false;
    }
    

    /** Returns the last tree in the list that starts at or before the variable being renamed. */
    public Tree processListForNearest(List trees) {
        Tree prev = trees.nonEmpty() ? (Tree) trees.head : null;
        Tree cur = null;
        while (prev != null) {
            trees = trees.tail;
            cur = trees.nonEmpty() ? (Tree) trees.head : null;
            if (cur == null || cur.pos > vd.pos)
                break;
            else
                prev = cur;
        }
        if (debugFlag)            
            System.out.println(debugPrefix + "processListForNearest(): Returning " + prev);
        return prev;

    }

    public void visitTopLevel(Tree.TopLevel tree) {
        Tree cdef = processListForNearest(tree.defs);
        cdef.accept(this);
    }

    public void visitClassDef(Tree.ClassDef tree) {
        Tree memberToProcess = processListForNearest(tree.defs);
        memberToProcess.accept(this);
    }

    
}
