/*
 * Holds a set of Java modifiers as bits in one short, with predicates that test a bit, setters
 * that OR one in, and two text forms of the set. The bit layout is this class's own and differs
 * from java.lang.reflect.Modifier, so getSourceModifierSet translates class-file or reflection
 * flags into it. The scanner in this package ORs these constants into a plain int and stores that,
 * and ModifierSet(int) can wrap such an int to read or print it.
 */
package com.sun.forte4j.lwp;

import java.lang.reflect.Modifier;

/**
 * Bitset of Java modifiers.
 */
public final class ModifierSet {
    /**
     * Only bits from the constants below are meant to be set; the setters and removeModifier
     * change it in place.
     */
    short modifiers;
    
    /**
     * These values are not the reflection ones: here PRIVATE is 0x4 and STATIC 0x10, while in
     * Modifier PRIVATE is 0x2 and STATIC 0x8, so the two kinds must not be mixed without
     * getSourceModifierSet.
     */
    public static final short PUBLIC = 0x1;
    public static final short PROTECTED = 0x2;
    public static final short PRIVATE = 0x4;
    public static final short ABSTRACT = 0x8;
    public static final short STATIC = 0x10;
    public static final short FINAL = 0x20;
    public static final short SYNCHRONIZED = 0x40;
    public static final short NATIVE = 0x80;
    public static final short TRANSIENT = 0x100;
    public static final short VOLATILE = 0x200;
    public static final short STRICTFP = 0x1000;
    
    public boolean isPublic() {
    return (modifiers & PUBLIC) != 0;
    }
    public boolean isProtected() {
    return (modifiers & PROTECTED) != 0;
    }
    public boolean isPrivate() {
    return (modifiers & PRIVATE) != 0;
    }
    /**
     * True only when none of the three access bits is set; for example, 0x10 (static alone) gives
     * true.
     */
    public boolean isDefaultAccess() {
    return (modifiers & (PUBLIC | PROTECTED | PRIVATE)) == 0;
    }
    public boolean isStatic() {
    return (modifiers & STATIC) != 0;
    }
    public boolean isAbstract() {
    return (modifiers & ABSTRACT) != 0;
    }
    public boolean isFinal() {
    return (modifiers & FINAL) != 0;
    }
    public boolean isNative() {
    return (modifiers & NATIVE) != 0;
    }
    public boolean isStrictfp() {
    return (modifiers & STRICTFP) != 0;
    }
    public boolean isSynchronized() {
    return (modifiers & SYNCHRONIZED) != 0;
    }
    public boolean isTransient() {
    return (modifiers & TRANSIENT) != 0;    
    }
    public boolean isVolatile() {
    return (modifiers & VOLATILE) != 0;
    }
    
    public void setPublic() {
    modifiers |= PUBLIC;
    }
    public void setProtected() {
    modifiers |= PROTECTED;
    }
    public void setPrivate() {
    modifiers |= PRIVATE;
    }
    public void setStatic() {
    modifiers |= STATIC;
    }
    public void setAbstract() {
    modifiers |= ABSTRACT;
    }
    public void setFinal() {
    modifiers |= FINAL;
    }
    public void setNative() {
    modifiers |= NATIVE;
    }
    public void setSynchronized() {
    modifiers |= SYNCHRONIZED;
    }
    public void setStrictfp() {
    modifiers |= STRICTFP;
    }
    public void setTransient() {
    modifiers |= TRANSIENT;
    }
    public void setVolatile() {
    modifiers |= VOLATILE;
    }

    /**
     * Each set word is followed by a space, trailing one included, in a fixed order that ignores
     * the order of setting; 0x11 gives "public static ", and 0 gives "".
     */
    public String modifierString () {
        if (modifiers == 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            if (isPublic ())       sb.append ("public ");
            if (isProtected ())    sb.append ("protected ");
            if (isPrivate ())      sb.append ("private ");
            if (isStatic ())       sb.append ("static ");
            if (isAbstract ())     sb.append ("abstract ");
            if (isFinal ())        sb.append ("final ");
            if (isNative ())       sb.append ("native ");
            if (isStrictfp ())     sb.append ("strictfp ");
            if (isSynchronized ()) sb.append ("synchronized ");
            if (isTransient ())    sb.append ("transient ");
            if (isVolatile ())     sb.append ("volatile ");
            
            return sb.toString();
        }
    }

    /**
     * Expects bits in this class's layout, not reflection flags; those go through
     * getSourceModifierSet first.
     */
    public static String toString(int modifiers) {
        return new ModifierSet (modifiers).toString();
    }
    
    /**
     * Same order as modifierString but with spaces only between words, so 0x11 gives "public
     * static" and an empty set gives "".
     */
    public String toString(){
    boolean needSpace = false;
    String s = "";

    if (isPublic()){
        s += "public";
        needSpace = true;
    }
        
    if (isProtected()){
        s += ((needSpace) ? " " : "") + "protected";
        needSpace = true;
    }
        
    if (isPrivate()){
        s += ((needSpace) ? " " : "") + "private";
        needSpace = true;
    }


        if (isStatic()){
        s += ((needSpace) ? " " : "") + "static";
        needSpace = true;
    }

        if (isAbstract()){
        s += ((needSpace) ? " " : "") + "abstract";
        needSpace = true;
    }

        if (isFinal()){
        s += ((needSpace) ? " " : "") + "final";
        needSpace = true;
    }

        if (isNative()){
        s += ((needSpace) ? " " : "") + "native";
        needSpace = true;
    }

        if (isStrictfp()){
        s += ((needSpace) ? " " : "") + "strictfp";
        needSpace = true;
    }

        if (isSynchronized()){
        s += ((needSpace) ? " " : "") + "synchronized";
        needSpace = true;
    }

        if (isTransient()){
        s += ((needSpace) ? " " : "") + "transient";
        needSpace = true;
    }

        if (isVolatile()){
        s += ((needSpace) ? " " : "") + "volatile";
        needSpace = true;
    }

    return s;

    }

    /**
     * The cast keeps only the low 16 bits of the int; every defined constant is below 0x10000, so
     * none of them is lost.
     */
    public ModifierSet(int bits) {
        modifiers = (short) bits;
    }
    
    public ModifierSet() {
    }
    
  /* Clears the given modifier bits. */
  void removeModifier(short mod) {
    // The complement is taken as an int and the compound assignment narrows it back, so only the
    // bits in mod are cleared.
    modifiers &= ~mod;
  }

    public static ModifierSet getModifierSet(int access_flags) {
        return new ModifierSet(getSourceModifierSet(access_flags));
    }

    /** Maps class file access flags to source modifier bits. */
    public static int getSourceModifierSet(int access_flags) {
        int bits = 0;
        // An interface flag becomes ABSTRACT, so an interface reads as abstract even if its
        // ABSTRACT flag is not also set; when both are set the bit is simply set twice.
        if ((access_flags & Modifier.INTERFACE) != 0) {
            bits |= ABSTRACT;
        }
        if ((access_flags & Modifier.PUBLIC) != 0) {
            bits |= PUBLIC;
        }
        if ((access_flags & Modifier.FINAL) != 0) {
            bits |= FINAL;
        }
        if ((access_flags & Modifier.ABSTRACT) != 0) {
            bits |= ABSTRACT;
        }
        if ((access_flags & Modifier.STRICT) != 0) {
            bits |= STRICTFP;
        }
        if ((access_flags & Modifier.PRIVATE) != 0) {
            bits |= PRIVATE;
        }
        if ((access_flags & Modifier.PROTECTED) != 0) {
            bits |= PROTECTED;
        }
        if ((access_flags & Modifier.STATIC) != 0) {
            bits |= STATIC;
        }
        if ((access_flags & Modifier.SYNCHRONIZED) != 0) {
            bits |= SYNCHRONIZED;
        }
        if ((access_flags & Modifier.VOLATILE) != 0) {
            bits |= VOLATILE;
        }
        if ((access_flags & Modifier.TRANSIENT) != 0) {
            bits |= TRANSIENT;
        }
        if ((access_flags & Modifier.NATIVE) != 0) {
            bits |= NATIVE;
        }
        return bits;
    }

    /**
     * Two sets are equal only when their bit values match exactly; the order in which bits were
     * set does not matter.
     */
    public boolean equals (Object other) {
        return (other instanceof ModifierSet) && 
                ((ModifierSet)other).modifiers == modifiers;
    }

} // class ModifierSet
