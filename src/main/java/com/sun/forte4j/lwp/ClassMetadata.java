/*
 * Holds the class-level facts for one type: modifiers, simple name, superclass and implemented
 * interfaces, and serializes them. save and load use the same field order (int, name, superclass,
 * count, names), so any change must be made to both.
 */
package com.sun.forte4j.lwp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ClassMetadata {
    public int modifiers;
    public String className;
    public String superClass;
    /**
     * Holds String names; stays null when a type has no interfaces.
     */
    public ArrayList superInterfaces;

    public String toString() {
        return new StringBuffer().append(className).append(" extends: ").append(superClass).toString();
    }

    void save(DataOutputStream str) throws IOException {
        str.writeInt(modifiers); //int
        str.writeUTF(className);
        if (superClass != null)
            str.writeUTF(superClass);
        else
            str.writeUTF(""); //empty string if none...
        if (superInterfaces != null) {
            int sz = superInterfaces.size();
            str.writeInt(sz);
            for (int i = 0; i < sz; i++)
                str.writeUTF((String)superInterfaces.get(i));
        } else
            str.writeInt(0); //0 size if no interfaces....
    }

    void load(ByteStream str) throws IOException {
        int sz;
        modifiers = str.readInt();
        className = str.readUTF();
        if ((superClass= str.readUTF()).length() == 0)
            superClass = null; //No superclass...
        // A count of zero leaves superInterfaces null, as it was before save, rather than an empty
        // list.
        if ((sz = str.readInt()) > 0) {
            superInterfaces = new ArrayList(sz);
            for (int i = 0; i < sz; i++)
                superInterfaces.add(str.readUTF());
        }
    }
}
