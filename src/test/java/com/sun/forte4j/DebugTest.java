/*
 * Checks that the refactor debug output appears only when it is switched on. The test starts a
 * child JVM whose main runs FindUsages on the fixture and then FieldDefVisitor over Base's tree.
 * The first run passes the debug properties and a file that names FieldDefVisitor. The second run
 * passes none of them.
 */
package com.sun.forte4j;

import static org.junit.Assert.*;

import com.sun.forte4j.refactor.FieldDefVisitor;
import com.sun.forte4j.refactor.FindUsages;
import com.sun.forte4j.refactor.FindUsagesResult;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Debug output, switched on by the studio.refactor.debug properties (read once per JVM). */
public class DebugTest {
    /** Runs FieldDefVisitor over the attributed Base of the fixture. */
    public static void main(String[] args) throws Exception {
        String root = Fixture.root(), base = Fixture.file("a/b/Base.java");
        FindUsages fu = FindUsages.getInstance(root, "", new String[] { root });
        fu.findUsages(new String[] { root }, base, 9, 16, FindUsagesResult.ANY);
        new FieldDefVisitor().process(fu.parse(base));
        System.out.println("done");
    }

    @Test
    public void fieldDefVisitorPrintsItsDebugLinesWhenNamed() throws Exception {
        File props = File.createTempFile("debug", ".properties");
        // The properties file names the visitor whose debug lines are wanted, so the expected
        // lines are the ones FieldDefVisitor prints about the field count.
        Files.write(props.toPath(), "FieldDefVisitor=true\n".getBytes());
        String out = Fixture.java("-Dnetbeans.user=target/nbuser", "-Dstudio.refactor.debug=true",
                                  "-Dstudio.refactor.debug.usesystemout=true",
                                  "-Dstudio.refactor.debug.file=" + props, DebugTest.class.getName());
        assertTrue(out, out.contains("  tree.name:count"));
        assertTrue(out.contains("  isPublic?    :true"));

        // Without the debug properties the child prints only main's own line, so its trimmed
        // output must be exactly done.
        out = Fixture.java("-Dnetbeans.user=target/nbuser", DebugTest.class.getName());
        assertEquals("done", out.trim());
    }
}
