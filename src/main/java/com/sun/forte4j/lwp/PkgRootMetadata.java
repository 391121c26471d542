/*
 * Keeps a per-classpath-root cache that maps each source file path to a URLData record of its
 * package, classes and used identifiers, and reads and writes that cache in a versioned binary
 * form. Identifier strings are interned into the shared ids/idIndices table so that records hold
 * only int indices into it. Reading checks each file's modification time, drops records for files
 * that no longer exist and re-parses stale ones, then saves the cache again when anything changed.
 * Lookups that go through getURLData refresh stale entries as they are read, so they can change
 * rawData while they run.
 */
package com.sun.forte4j.lwp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PkgRootMetadata
{
    /**
     * load rejects any stream whose leading version int differs from this value.
     */
    public static final int currentVersion = 2;

    /**
     * Overwritten by load with the version read from the stream.
     */
    public int version = currentVersion;
    /**
     * Root path of the classpath entry; when non-empty, stored file paths are written relative to
     * it.
     */
    public String cpEntry = "";
    /**
     * Maps a full file path string to its URLData record.
     */
    public HashMap rawData = new HashMap();
    /**
     * Identifier strings in index order; ids.get(n) is the name that index n in a uses array
     * refers to.
     */
    ArrayList ids = new ArrayList();
    /**
     * Reverse map from identifier to its Integer index in ids; the two must stay in step.
     */
    HashMap idIndices = new HashMap();
    /**
     * Next index to hand out; equals ids.size() after load or getIdIndex.
     */
    int idCnt = 0;

    // Time at which this instance was created.
    public final transient long lastModified = System.currentTimeMillis();  

    public PkgRootMetadata()
    {
    }

    public PkgRootMetadata(String classpathEntry)
    {
        cpEntry = classpathEntry;
    }

    /**
     * Reads the whole file into a byte array sized from its length, then decodes it with load, so
     * this can re-parse and re-save stale entries.
     */
    public PkgRootMetadata(File f) throws IOException
    { 
        int sz = (int) f.length();
        byte[] bytes = new byte[sz];

        DataInputStream dstr = new DataInputStream(
            new BufferedInputStream(
                new FileInputStream(f), sz));
        try {
            dstr.read(bytes);
        } finally {
            dstr.close();
        }
        load(new ByteStream(bytes));
    }
    /**
     * Writes version, root, the package table, the id table, then each entry's relative path and
     * record; load reads back in exactly this order. The given stream is closed when done, even on
     * error.
     */
    public void save(DataOutputStream out)
      throws java.io.IOException {
        // Let's create a unique set of packages before we store the cache.
        // Most frequently used packages can then be referenced by index into
        // this array.

        ArrayList packages = new ArrayList();
        // Builds a table of distinct package names so each record stores an int index into it
        // instead of the name.
        Iterator iter = rawData.keySet().iterator();
        while (iter.hasNext())
        {
            URLData data = (URLData) rawData.get (iter.next());
            String packageName = data.packageName;
            if (!packages.contains(packageName))
                packages.add (packageName);
        }

        try {
            out.writeInt (version);
            out.writeUTF (cpEntry);

            int sz;
            out.writeInt (sz = packages.size());
            for (int i = 0; i < sz; i++) {
                String pname = (String) packages.get (i);
                out.writeUTF (pname);
            }

            out.writeInt (sz = ids.size());
            for (int i = 0; i < sz; i++) {
                String id = (String) ids.get (i);
                out.writeUTF (id);
            }

            out.writeInt (rawData.size());
            iter = rawData.keySet().iterator();
            while (iter.hasNext()) {
                String url = (String) iter.next();
                URLData data = (URLData) rawData.get (url);

                // Strips the root plus one separator, e.g. root "/src" and "/src/a/B.java" give
                // "a/B.java"; load re-adds the root and File.separatorChar.
                if (cpEntry.length() > 0)
                    url = url.substring (cpEntry.length() + 1);

                out.writeUTF (url);
                data.save (out, packages);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Replaces the id table and rawData with the stream's contents; the id table must be read
     * before records, whose uses arrays index into it.
     */
    public void load (ByteStream stream) throws java.io.IOException {
        ArrayList al = new ArrayList();
        idCnt = 0;

        boolean needSaving = false;
        ids.clear();
        idIndices.clear();

        if ((version = stream.readInt()) != currentVersion)
            throw new IOException ("Cache version mismatch");

        cpEntry = stream.readUTF();

        // Get the package names
        int sz = stream.readInt();
        ArrayList packages = new ArrayList (sz);

        for (int i = 0; i < sz; i++)
            packages.add (stream.readUTF());

        // Get ids used in classes
        sz = stream.readInt();
        for (int i = 0; i < sz; i++) {
            String id = stream.readUTF();
            ids.add (id);
            idIndices.put (id, new Integer (idCnt++));
        }

        // get the classes names & uses
        sz = stream.readInt();
        rawData = new HashMap();

        // Each record's file is checked: a missing file is skipped, a changed timestamp queues the
        // path for re-parsing, and an unchanged one is kept.
        while (sz-- > 0)
        {
            String url;

            if (cpEntry.length() > 0)
                url = cpEntry + File.separatorChar + stream.readUTF();
            else
                url = stream.readUTF();

            URLData data  = new URLData();
            data.load (stream, packages);

            File f = new File (url);
            if (!f.exists()) {
                rawData.remove (url);
                needSaving = true; 
                continue;
            }

            if (data.timeStamp != f.lastModified())
                al.add (url);
            else
                rawData.put (url, data);
        }

        if (al.size() > 0) {
            needSaving = true;
            update (al);
        }

        // Missing or re-parsed files made the cache differ from what was read, so it is written
        // back for this root.
        if (needSaving) {
            Cache.saveCPMetadata(new File(cpEntry), this);
        }
    }

    /**
     * Interns an identifier: a known one returns its index, an unknown one is appended. Example:
     * on an empty table "a" gives 0, "b" gives 1, and "a" again gives 0.
     */
    int getIdIndex (String id)
    {
        Integer index = (Integer) idIndices.get (id);

        if (index == null) {
            idIndices.put (id, index = new Integer (idCnt));
            ids.add (id);
            return idCnt++;
        }
        return index.intValue();
    }

    /**
     * Ignores classes without a name, replaces any record for the url, and leaves the record's
     * timeStamp at 0.
     */
    public void addRawData (String url, String packageName, ClassMetadata
        classData)
    {
        if (classData.className == null)
            return;

        rawData.put (url, new URLData (packageName, classData));
    }

    /**
     * Converts identifier sets to index arrays through getIdIndex, registering any new names in
     * the id table.
     */
    public void addRawData (String url, long timeStamp, String packageName,
        ArrayList classData, HashSet uses, HashMap nonJavaUses)
    {
        int[] usesArray = getUsesArray (uses);
        int[] nonJavaUsesArray = getUsesAtPositionArray (nonJavaUses);
        rawData.put (url, new URLData (timeStamp, packageName, classData,
            usesArray, nonJavaUsesArray));
    }

    private int[] getUsesArray (HashSet uses)
    {
        int i = 0, usesArray[] = new int [uses.size()];
        Iterator iter = uses.iterator();

        while (iter.hasNext())
            usesArray[i++] = getIdIndex ((String) iter.next());

        return usesArray;
    }

    /**
     * Flattens a map of name to position list into groups of id index, count, then the positions.
     * Example: {"x": [5, 9]} with x at index 3 gives [3, 2, 5, 9], and the length is 2 per key
     * plus all positions.
     */
    private int[] getUsesAtPositionArray (HashMap uses)
    {
        int i = 0, size = 0;
        Iterator iter = uses.keySet().iterator();

        while (iter.hasNext())
            size += ((ArrayList) uses.get (iter.next())).size();

        int usesArray[] = new int [2 * uses.size() + size];

        iter = uses.keySet().iterator();

        while (iter.hasNext()) {
            String s = (String) iter.next();
            ArrayList l = (ArrayList) uses.get (s);
            usesArray[i++] = getIdIndex (s);
            usesArray[i++] = l.size();

            for (int j = 0; j < l.size(); j++)
                usesArray[i++] = ((Integer) l.get (j)).intValue();
        }

        return usesArray;
    }

    /**
     * Appends fully qualified names, adding a dot only when the package is not the default "":
     * package "a.b" with class "C" gives "a.b.C".
     */
    public void addClassNames (ArrayList al)
    {
        Iterator iter = rawData.keySet().iterator();

        while (iter.hasNext())
        {
            URLData data = (URLData) rawData.get (iter.next());
            String pkgName = data.packageName;

            if (!pkgName.equals(""))
                pkgName += ".";
            ArrayList classData = data.classData;

            if ((classData == null))
                continue;

            for (int j = 0; j < classData.size(); j++)
                al.add (pkgName + ((ClassMetadata) classData.get (j)).className);
        }
    }

    public void addPackageNames (HashSet al)
    {
        Iterator iter = rawData.keySet().iterator();

        while (iter.hasNext())
        {
            URLData data = (URLData) rawData.get (iter.next());
            String pkgName = data.packageName;

            al.add (pkgName);
        }
    }

    /**
     * Linear scan over all records that skips those whose package prefix cannot match; returns
     * null when no class matches.
     */
    public String getURL (String className)
    {
        Iterator iter = rawData.keySet().iterator();

        while (iter.hasNext())
        {
            String url = (String) iter.next();
            URLData data = (URLData) rawData.get (url);
            String pkgName = data.packageName;

            if (!pkgName.equals(""))
                pkgName += ".";

            if (!className.startsWith (pkgName))
                continue;
            ArrayList classData = data.classData;

            if (classData == null)
                continue;

            for (int j = 0; j < classData.size(); j++)
            {
                if (className.equals (pkgName+((ClassMetadata)
                    classData.get (j)).className))
                {
                    return (url);
                }
            }
        }
        return (null);
    }

    // Include the urls where <name> has been used.
    public void addURLUsingName (String name, HashSet al)
    {
        // An unknown name is registered here with a new index.
        int index = getIdIndex (name);
        Iterator iter = rawData.keySet().iterator();
        // Iterates over a snapshot of keys because getURLData can remove or re-parse entries,
        // which would disturb a live HashMap key iterator.
        iter = copyIter (iter);

        while (iter.hasNext())
        {
            String url = (String) iter.next();
            URLData data = getURLData (url);
            // A record returned for a deleted file has null uses and is skipped.
            int[] uses = data.uses;

            if (uses == null)
                continue;

            for (int i = uses.length; i-- > 0;)
            {
                if (uses[i] == index)
                {
                    al.add (url);
                    break;
                }
            }
        }
    }

    // Return the non-code file, and the indicies where <name> has been used.
    // We break out and move to the next file as soon as <name> is found once.
    public void getNonCodeUses (String name, HashMap al)
    {
        int index = getIdIndex (name);
        Iterator iter = rawData.keySet().iterator();
        iter = copyIter (iter);

        while (iter.hasNext())
        {
            String url = (String) iter.next();
            URLData data = getURLData (url);
            int[] uses = data.nonJavaUses;

            if (uses == null)
                continue;

            //the format of the usedPos array is
            //directive index, count, position on n number of positions

            for (int i = 0; i < uses.length; i += uses[i] + 1) {
                if (uses[i++] == index) {
                    int[] usedPos = new int [uses[i]];
                    System.arraycopy (uses, i + 1, usedPos, 0,uses[i]);
                    al.put (url, usedPos);
                    break;
                }
            }
        }
    }

    // Return the non-code file, and the indicies where
    // <name> has been used, and the file is in <packageName>
    public void getNonCodeUses (String name, String packageName, HashMap al) {
        int index = getIdIndex (name);
        Iterator iter = rawData.keySet().iterator();
        iter = copyIter (iter);

        while (iter.hasNext())
        {
            String url = (String) iter.next();
            URLData data = getURLData (url);

            if (!data.packageName.equals (packageName))
                continue;

            int[] uses = data.nonJavaUses;

            if (uses == null)
                continue;

            //the format of the usedPos array is
            //directive index, count, position on n number of positions
            for (int i = 0; i < uses.length; i += uses[i] + 1) {
                if (uses[i++] == index) {
                    int[] usedPos = new int [uses[i]];
                    System.arraycopy (uses, i + 1, usedPos, 0,uses[i]);
                    al.put (url, usedPos);
                    break;
                }
            }
        }
    }

    /**
     * Looks up a single file's record through getURLData, so that file is refreshed or dropped
     * first; at most one entry is put into al.
     */
    public void getNonCodeUsesInFile (String name, String srcFile, HashMap al) {
        int index = getIdIndex (name);
        URLData data = getURLData (srcFile);
        int[] uses = data.nonJavaUses;

        if (uses == null)
            return;

        //the format of the usedPos array is
        //directive index, count, position on n number of positions
        for (int i = 0; i < uses.length; i += uses[i] + 1) {
            if (uses[i++] == index) {
                int[] usedPos = new int [uses[i]];
                System.arraycopy (uses, i + 1, usedPos, 0,uses[i]);
                al.put (srcFile, usedPos);
                break;
            }
        }
    }

    /**
     * A deleted file's record is removed and an empty URLData with all fields null is returned; a
     * timestamp that differs from the file's triggers a re-parse and the refreshed record is
     * returned.
     */
    public URLData getURLData (String url)
    {
        File f = new File (url);

        if (!f.exists()) {
            rawData.remove (url);
            return new URLData();
        }

        URLData data = (URLData) rawData.get (url);

        if (f.lastModified() != data.timeStamp) {
            update (url);
            return (URLData) rawData.get (url);
        }

        return data;
    }

    /**
     * Removes all listed entries before re-parsing each, so a file that fails to parse ends up
     * with no record.
     */
    public void update (ArrayList args)
    {
        removeInfo (args);
        for (int i = 0; i < args.size(); i++)
            update ((String) args.get (i));
    }

    /**
     * Parse failures are only printed, so callers carry on with the remaining files.
     */
    void update (String url)
    {
        try {
            new ClassNameOnly().parse (url, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeInfo (ArrayList args)
    {
        for (int i = args.size(); i-- > 0;)
            rawData.remove (args.get (i));
    }

    /**
     * Copies the keys into a separate map so the returned iterator is independent of later changes
     * to rawData.
     */
    private Iterator copyIter (Iterator iter) {
        HashMap hashMap  = new HashMap();
        while (iter.hasNext())
            hashMap.put (iter.next(), null);

        return hashMap.keySet().iterator();
    }
}
