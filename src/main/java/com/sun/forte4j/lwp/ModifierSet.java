package com.sun.forte4j.lwp;

/**
 * Bitset of Java modifiers.
 */
public final class ModifierSet {
    short modifiers;
    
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
    return (modifiers & 0x1) != 0;
    }
    public boolean isProtected() {
    return (modifiers & 0x2) != 0;
    }
    public boolean isPrivate() {
    return (modifiers & 0x4) != 0;
    }
    public boolean isDefaultAccess() {
    return (modifiers & (PUBLIC | PROTECTED | PRIVATE)) == 0;
    }
    public boolean isStatic() {
    return (modifiers & 0x10) != 0;
    }
    public boolean isAbstract() {
    return (modifiers & 0x8) != 0;
    }
    public boolean isFinal() {
    return (modifiers & 0x20) != 0;
    }
    public boolean isNative() {
    return (modifiers & 0x80) != 0;
    }
    public boolean isStrictfp() {
    return (modifiers & 0x1000) != 0;
    }
    public boolean isSynchronized() {
    return (modifiers & 0x40) != 0;
    }
    public boolean isTransient() {
    return (modifiers & 0x100) != 0;    
    }
    public boolean isVolatile() {
    return (modifiers & 0x200) != 0;
    }
    
    public void setPublic() {
    modifiers |= 0x1;
    }
    public void setProtected() {
    modifiers |= 0x2;
    }
    public void setPrivate() {
    modifiers |= 0x4;
    }
    public void setStatic() {
    modifiers |= 0x10;
    }
    public void setAbstract() {
    modifiers |= 0x8;
    }
    public void setFinal() {
    modifiers |= 0x20;
    }
    public void setNative() {
    modifiers |= 0x80;
    }
    public void setSynchronized() {
    modifiers |= 0x40;
    }
    public void setStrictfp() {
    modifiers |= 0x1000;
    }
    public void setTransient() {
    modifiers |= 0x100;
    }
    public void setVolatile() {
    modifiers |= 0x200;
    }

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

    public static String toString(int modifiers) {
        return new ModifierSet (modifiers).toString();
    }
    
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

    public ModifierSet(int bits) {
        modifiers = (short) bits;
    }
    
    public ModifierSet() {
    }
    
  /* Clears the given modifier bits. */
  void removeModifier(short mod) {
    modifiers &= ~mod;
  }

    public static ModifierSet getModifierSet(int access_flags) {
        return new ModifierSet(getSourceModifierSet(access_flags));
    }

    /** Maps class file access flags to source modifier bits. */
    public static int getSourceModifierSet(int access_flags) {
        int bits = 0;
        if ((access_flags & 0x200) != 0) { // interface
            bits |= ABSTRACT;
        }
        if ((access_flags & 0x1) != 0) {
            bits |= PUBLIC;
        }
        if ((access_flags & 0x10) != 0) {
            bits |= FINAL;
        }
        if ((access_flags & 0x400) != 0) { // abstract
            bits |= ABSTRACT;
        }
        if ((access_flags & 0x800) != 0) {
            bits |= STRICTFP;
        }
        if ((access_flags & 0x2) != 0) {
            bits |= PRIVATE;
        }
        if ((access_flags & 0x4) != 0) {
            bits |= PROTECTED;
        }
        if ((access_flags & 0x8) != 0) {
            bits |= STATIC;
        }
        if ((access_flags & 0x20) != 0) {
            bits |= SYNCHRONIZED;
        }
        if ((access_flags & 0x40) != 0) {
            bits |= VOLATILE;
        }
        if ((access_flags & 0x80) != 0) {
            bits |= TRANSIENT;
        }
        if ((access_flags & 0x100) != 0) {
            bits |= NATIVE;
        }
        return bits;
    }

    public boolean equals (Object other) {
        return (other instanceof ModifierSet) && 
                ((ModifierSet)other).modifiers == modifiers;
    }

} // class ModifierSet
