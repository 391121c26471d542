/*
 * Drives the lwp scanners over the fixture tree and over small temporary sources. ClassNameOnly is
 * run as a program, with ids fed on standard input, or called directly to build a PkgRootMetadata.
 * That metadata is then queried for the files using a name, for comment and string uses, and for
 * class and package names, and it is saved to and loaded from the cache. ClassFileParserLite is
 * checked as a program and as a parser of real class files. The progress tests count monitor steps
 * and cancel scans through the static cancel flag.
 */
package com.sun.forte4j.lwp;

import static org.junit.Assert.*;

import com.sun.forte4j.Fixture;
import com.sun.forte4j.refactor.ProgressMonitor;
import com.sun.studio.tools.javac.v8.util.Position;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

/** The lwp jobs: which files use a name, comment and string uses, metadata and class files. */
public class ScannerTest {

    @Test
    public void classNameOnlyListsTheFilesUsingEachId() throws Exception {
        // Ids come one per line on standard input, and each gets its own count line; an id found
        // in no file still gets one, reporting 0 files.
        String out = Fixture.run(ClassNameOnly.class, new String[] { Fixture.root() }, "Base\nwork\nkeeps\nnowhere\n");
        assertTrue(out, out.startsWith("Enter id: "));
        assertTrue(out.contains("   " + Fixture.file("c/Sub.java") + "\n"));
        assertTrue(out.contains("Base is used in: 2 files."));
        assertTrue(out.contains("work is used in: 3 files."));
        assertTrue(out.contains("keeps is used in: 0 files."));
        assertTrue(out.contains("nowhere is used in: 0 files."));
    }

    @Test
    public void listFileNamesTheFilesToScan() throws Exception {
        File list = File.createTempFile("files", ".txt");
        Files.write(list.toPath(), (Fixture.file("c/User.java") + "\n").getBytes());
        // An argument starting with @ names a file that lists the sources to scan, one per line,
        // so this scan covers only the one file listed.
        String out = Fixture.run(ClassNameOnly.class, new String[] { "@" + list }, "secret\n");
        assertTrue(out, out.contains("secret is used in: 1 files."));
    }

    @Test
    public void quotesInStringsAndCharactersDoNotHideCode() throws Exception {
        File dir = Files.createTempDirectory("scan").toFile();
        File f = new File(dir, "Q.java");
        // The first line holds an escaped quote inside a string, a quote as a char and an escaped
        // quote as a char; each must be closed where Java closes it, or after and at would look
        // like string text.
        Files.write(f.toPath(), ("class Q { String s = \"a\\\"b x\"; char c = '\"'; char d = '\\\"';\n"
                                 + "  int after = 1 >> 2; @Deprecated int at; }\n").getBytes());
        PkgRootMetadata md = new ClassNameOnly().processClasspathEntry(dir);
        HashSet uses = new HashSet();
        md.addURLUsingName("after", uses);
        md.addURLUsingName("at", uses);
        // The set holds files, not uses, so finding after and at in Q.java counts as one.
        assertEquals(1, uses.size());
        HashMap strings = new HashMap();
        md.getNonCodeUses("x", strings);
        int pos = ((int[]) strings.get(f.getCanonicalPath()))[0];
        assertEquals(1, Position.line(pos));
        assertEquals(28, Position.column(pos));
    }

    @Test
    public void commentAndStringUsesWithTheirPositions() throws Exception {
        PkgRootMetadata md = new ClassNameOnly().processClasspathEntry(new File(Fixture.root()));
        String base = Fixture.file("a/b/Base.java"), user = Fixture.file("c/User.java");
        HashMap uses = new HashMap();
        // The map goes from file path to the packed positions of the word in comments and strings,
        // and the first position in User must equal where Fixture.at finds the text work on.
        md.getNonCodeUses("work", uses);
        assertEquals(new HashSet(Arrays.asList(base, user)), uses.keySet());
        int[] at = Fixture.at("c/User.java", "work on");
        int pos = ((int[]) uses.get(user))[0];
        assertEquals(at[0], Position.line(pos));
        assertEquals(at[1], Position.column(pos));

        uses.clear();
        // The package argument narrows the search to files of a.b, so User, in package c, drops
        // out and Base alone remains.
        md.getNonCodeUses("work", "a.b", uses);
        assertEquals(new HashSet(Arrays.asList(base)), uses.keySet());
        uses.clear();
        // The per-file form searches User alone, which holds one such use.
        md.getNonCodeUsesInFile("work", user, uses);
        assertEquals(1, ((int[]) uses.get(user)).length);
    }

    @Test
    public void packageRootMetadataAnswersAndSurvivesTheCache() throws Exception {
        File root = new File(Fixture.root());
        PkgRootMetadata md = new ClassNameOnly().processClasspathEntry(root);
        ArrayList classes = new ArrayList();
        md.addClassNames(classes);
        assertEquals(new HashSet(Arrays.asList("a.b.Base", "c.Sub", "c.User")), new HashSet(classes));
        HashSet packages = new HashSet();
        md.addPackageNames(packages);
        assertEquals(new HashSet(Arrays.asList("a.b", "c")), packages);
        String sub = Fixture.file("c/Sub.java");
        assertEquals(sub, md.getURL("c.Sub"));
        // Per-file data keeps a list of ClassMetadata, whose superClass here is the simple name
        // Base rather than a.b.Base.
        assertEquals("Base", ((ClassMetadata) md.getURLData(sub).classData.get(0)).superClass);

        // The cache file lives under refcache in the netbeans.user folder and is named after the
        // root's canonical path, with each separator turned into an underscore; the File
        // constructor reads it back.
        Cache.saveCPMetadata(root, md);
        File saved = new File(System.getProperty("netbeans.user"), "refcache/" + root.getCanonicalPath().replace(File.separatorChar, '_'));
        PkgRootMetadata loaded = new PkgRootMetadata(saved);
        ArrayList again = new ArrayList();
        loaded.addClassNames(again);
        assertEquals(new HashSet(classes), new HashSet(again));
        HashSet users = new HashSet();
        loaded.addURLUsingName("Base", users);
        assertEquals(2, users.size());

        // a name with a multi-byte character comes back from the cache as it was written
        File dir = Files.createTempDirectory("meta").toFile();
        File cafe = new File(dir, "Cafe.java");
        // The escape is written as six ASCII characters, so the scanner must turn it into one
        // character, and the cache must keep that character through writing and reading.
        Files.write(cafe.toPath(), "public class Caf\\u00e9 { }\n".getBytes());
        new ClassNameOnly().processClasspathEntry(dir);
        // No save call comes between the scan and this read, so the file is the one
        // processClasspathEntry left in the cache.
        File cached = new File(System.getProperty("netbeans.user"), "refcache/" + dir.getCanonicalPath().replace(File.separatorChar, '_'));
        again.clear();
        new PkgRootMetadata(cached).addClassNames(again);
        assertEquals(Arrays.asList("Caf\u00e9"), again);

        // a scanned stream is stamped with its file's time
        cafe.setLastModified(1000000000000L);
        PkgRootMetadata streamed = new PkgRootMetadata();
        // rawData is keyed by the path handed to parse, and the time stamp is checked against the
        // last-modified time set just above.
        new JavaIdScanner().parse(new FileInputStream(cafe), cafe.getPath(), streamed);
        assertEquals(1000000000000L, ((URLData) streamed.rawData.get(cafe.getPath())).timeStamp);
    }

    @Test
    public void classFileParserLite() throws Exception {
        // The expected output names only Outer$1.class as anonymous or local, and nothing is
        // printed for Outer$Inner.class.
        String out = Fixture.run(ClassFileParserLite.class, new String[] { "Outer$1.class", "Outer$Inner.class" }, "");
        assertEquals("Outer$1.class is anon or local.\n", out);

        PkgRootMetadata md = new PkgRootMetadata();
        InputStream in = ClassNameOnly.class.getResourceAsStream("ClassNameOnly.class");
        new ClassFileParserLite().parse(in, md);
        // A parse from a stream has no path, so its data lands under the null key of rawData.
        ClassMetadata data = (ClassMetadata) ((URLData) md.rawData.get(null)).classData.get(0);
        assertEquals("ClassNameOnly", data.className);
        assertEquals("java.lang.Object", data.superClass);
        // Interfaces come back as a list of dotted names, and the modifier bits are compared
        // through a mask, so other bits may be set.
        assertEquals(Arrays.asList("com.sun.forte4j.lwp.JavaParserConstants"), data.superInterfaces);
        assertEquals(ModifierSet.PUBLIC, data.modifiers & ModifierSet.PUBLIC);

        String path = new File(Cache.class.getResource("Cache.class").toURI()).getPath();
        new ClassFileParserLite().parse(path, md);
        assertEquals("com.sun.forte4j.lwp", ((URLData) md.rawData.get(path)).packageName);

        // string concatenation here compiles to invokedynamic and method handle constants
        String self = new File(ScannerTest.class.getResource("ScannerTest.class").toURI()).getPath();
        new ClassFileParserLite().parse(self, md);
        assertEquals("ScannerTest", ((ClassMetadata) ((URLData) md.rawData.get(self)).classData.get(0)).className);
    }

    @Test
    public void progressIsSteppedAndAScanCanBeCancelled() throws Exception {
        // One-element arrays let the anonymous monitors change the count the test reads.
        final int[] steps = new int[1];
        ProgressMonitor monitor = new ProgressMonitor() {
            public void fireProgressListenerStart(int operationType, int count) { }
            public void fireProgressListenerStep() { steps[0]++; }
            public void fireProgressListenerStop() { }
        };
        new ClassNameOnly(monitor).processClasspathEntry(new File(Fixture.root()));
        assertTrue(steps[0] >= 4);

        ClassNameOnly scanner = new ClassNameOnly(monitor);
        // The cancel flag is set through a static method before the scan starts, so the scan
        // records no file data and rawData stays empty.
        ClassNameOnly.setIsTaskCancelled(true);
        PkgRootMetadata md = scanner.processClasspathEntry(new File(Fixture.root()));
        assertTrue(md.rawData.isEmpty());

        // cancelled once at the first step, a search over several folders scans none of them
        ProgressMonitor cancelling = new ProgressMonitor() {
            public void fireProgressListenerStart(int operationType, int count) { }
            // steps is reset to 0 below, so this monitor sets the flag at the first step of the
            // search and never again.
            public void fireProgressListenerStep() { if (steps[0]++ == 0) ClassNameOnly.setIsTaskCancelled(true); }
            public void fireProgressListenerStop() { }
        };
        String[] dirs = { Fixture.root(), Fixture.root() };
        steps[0] = 0;
        assertTrue(new ClassNameOnly(cancelling).searchSrcDirs(dirs, "Base").isEmpty());
    }
}
