/*
 * Extends the declaration result with one map per kind of variable access: reads, writes, array
 * element writes, writes whose value is used, the tree enclosing each write, compound assignments
 * and increments or decrements. Each category map is keyed by the string form of a source name,
 * and each value is itself a map of uses. The add* methods merge a batch of uses into the matching
 * category through one shared helper.
 */
package com.sun.forte4j.refactor;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Name;

import java.util.HashMap;

/**
 * A class for storing the result of Find Var Usages query.
 * Information about accesses (read, write etc.) and their parents
 * is stored.
 */
public class FindVarUsagesResult extends FindUsagesResult {
    /**
     * Each category map goes from a source name string to a map of uses for that source, as filled
     * by putUsesInMap.
     */
    public HashMap readUses;
    public HashMap writeUses;
    // writes to array elements
    public HashMap elemWriteUses;
    // writes whose value is also used, e.g. y = (x = 1)
    public HashMap readWriteUses;
    public HashMap writeUseParents;
    // of the form 'x += expr'
    public HashMap opAssignUses;
    // of the form x++ or x--
    public HashMap incrDecrUses;

    public FindVarUsagesResult(Tree.VarDef t) {
        super(t);
        readUses = new HashMap();
        writeUses = new HashMap();
        elemWriteUses = new HashMap();
        readWriteUses  = new HashMap();
        writeUseParents = new HashMap();
        opAssignUses = new HashMap();
        incrDecrUses = new HashMap();
    }

    public FindVarUsagesResult(Symbol.VarSymbol s) {
        super(s);
        readUses = new HashMap();
        writeUses = new HashMap();
        elemWriteUses = new HashMap();
        readWriteUses  = new HashMap();
        writeUseParents = new HashMap();
        opAssignUses = new HashMap();
        incrDecrUses = new HashMap();
    }

    /**
     * Returns readWriteUses.
     */
    public HashMap getReadWriteAccesses() {
        return  readWriteUses;
    }

    /**
     * An empty batch is ignored, so no key is created for it. The first batch for a name is stored
     * as a shallow clone, so later changes to the caller's map do not reach it. Later batches are
     * merged with putAll, and a tree key seen again takes the newer value. For example, adding
     * {t1} and then {t2} under the name "A" leaves readUses["A"] = {t1, t2}.
     */
    private static void putUsesInMap(Name src, HashMap uses, HashMap resultMap) {
        if (uses.size() == 0) return;
        String srcName = src.toString();
        HashMap tmp = (HashMap)resultMap.get(srcName);
        if (tmp == null) {
            resultMap.put(srcName, uses.clone());
        }
        else {
            tmp.putAll(uses);
        }
    }

    public void addReadUses(Name src, HashMap uses) {
        putUsesInMap(src, uses, readUses);
    }

    public void addWriteUses(Name src, HashMap uses) {
        putUsesInMap(src, uses, writeUses);
    }

    public void addElemWriteUses(Name src, HashMap uses) {
        putUsesInMap(src, uses, elemWriteUses);
    }

    public void addReadWriteUses(Name src, HashMap uses) {
        putUsesInMap(src, uses, readWriteUses);
    }

    public void addWriteUseParents(Name src, HashMap uses) {
        putUsesInMap(src, uses, writeUseParents);
    }

    public void addOpAssignUses(Name src, HashMap uses) {
        putUsesInMap(src, uses, opAssignUses);
    }

    public void addIncrDecrUses(Name src, HashMap uses) {
        putUsesInMap(src, uses, incrDecrUses);
    }
}
