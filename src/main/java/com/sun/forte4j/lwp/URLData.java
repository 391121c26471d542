/*
 * Holds the cached data for one source file and writes and reads it in the binary form
 * PkgRootMetadata uses. The package name is stored as an index into a package table the caller
 * supplies, and each list or array is written as a count followed by its items. A null field and
 * an empty one are both written as count 0, and load leaves the field null when it reads 0.
 */
package com.sun.forte4j.lwp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class URLData
{
    /**
     * File modification time when the data was gathered; compared with File.lastModified to detect
     * stale records.
     */
    public long timeStamp;
    public String packageName;
    public ArrayList classData;
    /**
     * Indices into the owning PkgRootMetadata id table.
     */
    public int[] uses;
    /**
     * Groups of id index, count, then that many positions.
     */
    public int[] nonJavaUses;

    URLData()
    {
    }

    URLData (String pkgName, ClassMetadata classInfo)
    {
        packageName = pkgName;
        classData = new ArrayList (1);
        classData.add (classInfo);
    }

    URLData (long stamp, String pkgName, ArrayList classes, int[]
        useIds, int[] nonJavaUseIds)
    {
        timeStamp = stamp;
        packageName = pkgName;
        classData = classes;
        uses = useIds;
        nonJavaUses = nonJavaUseIds;
    }

    /**
     * packages must contain packageName, since its index is written and load looks it up in the
     * same table.
     */
    void save (DataOutputStream out, ArrayList packages)
      throws IOException {
        out.writeLong (timeStamp);
        out.writeInt (packages.indexOf (packageName));
        if (classData != null) {
            int sz = classData.size();
            out.writeInt (sz);
            for (int i = 0; i < sz; i++)
                ((ClassMetadata) classData.get (i)).save (out);
        } else
            out.writeInt (0);
        if (uses != null) {
            int sz = uses.length;
            out.writeInt (sz);
            for (int i = 0; i < sz; i++)
                out.writeInt (uses[i]);
        } else
            out.writeInt (0);
        if (nonJavaUses != null) {
            int sz = nonJavaUses.length;
            out.writeInt (sz);
            for (int i = 0; i < sz; i++)
                out.writeInt (nonJavaUses[i]);
        } else
            out.writeInt (0);
    }

    /**
     * Must read fields in the order save writes them; the int read for the package is used
     * directly as an index into packages.
     */
    void load (ByteStream stream, ArrayList packages)
      throws java.io.IOException {
        timeStamp = stream.readLong();
        packageName = (String) packages.get (stream.readInt());
        int sz = stream.readInt();
        if (sz > 0) {
            classData = new ArrayList(sz);
            for (int i = 0; i < sz; i++) {
                ClassMetadata cd = new ClassMetadata();
                cd.load (stream);
                classData.add (cd);
            }
        }
        sz = stream.readInt();
        if (sz > 0) {
            uses = new int[sz];
            for (int i = 0; i < sz; i++)
                uses[i] = stream.readInt();
        }
        sz = stream.readInt();
        if (sz > 0) {
            nonJavaUses = new int[sz];
            for (int i = 0; i < sz; i++)
                nonJavaUses[i] = stream.readInt();
        }
    }
}
