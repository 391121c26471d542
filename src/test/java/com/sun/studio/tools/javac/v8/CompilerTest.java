/*
 * Tests drive the compiler end to end: one compiles a file into a temp directory, loads and runs
 * the class, then checks the exit code and message for an unresolved name. The attribute helper
 * parses, enters and attributes one source file and indexes every tree by simple class name, line
 * and column. treesStandAtTheTokenAUserPointsAt and overridingRules then look nodes up by the
 * position of the token each tree starts at, and read the symbols, jump targets and override sets
 * that attribution filled in.
 */
package com.sun.studio.tools.javac.v8;

import static org.junit.Assert.*;

import com.sun.forte4j.refactor.DefaultVisitor;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.comp.Attr;
import com.sun.studio.tools.javac.v8.comp.Env;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Options;
import com.sun.studio.tools.javac.v8.util.Position;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/** The compiler package: compiling, and the trees and symbols the refactoring jobs rest on. */
public class CompilerTest {

    /**
     * Each call makes a new temporary directory, so files written by separate calls never share
     * one; getBytes encodes with the platform default charset.
     */
    static File write(String name, String text) throws Exception {
        File dir = Files.createTempDirectory("src").toFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void compilesAProgramThatRuns() throws Exception {
        File src = write("Hello.java", "public class Hello { public static String greet() { return \"hi\"; } }");
        File out = Files.createTempDirectory("classes").toFile();
        // Hello has no package, so after compiling into out it loads by its simple name with out
        // as the class loader's root.
        assertEquals(0, com.sun.studio.tools.javac.Main.compile(new String[] { "-d", out.getPath(), src.getPath() }));
        Class c = new URLClassLoader(new URL[] { out.toURI().toURL() }).loadClass("Hello");
        // greet is static, so invoke takes null as the receiver.
        assertEquals("hi", c.getMethod("greet").invoke(null));

        File bad = write("Bad.java", "public class Bad { int x = y; }");
        StringWriter msgs = new StringWriter();
        // The overload taking a PrintWriter captures the diagnostics in msgs; the test expects 1
        // here against 0 for the good file above.
        assertEquals(1, com.sun.studio.tools.javac.Main.compile(new String[] { "-d", out.getPath(), bad.getPath() },
                                                                new PrintWriter(msgs)));
        // Passing the captured text as the assertion message shows the real diagnostics when the
        // expected phrase is missing.
        assertTrue(msgs.toString(), msgs.toString().contains("y cannot be resolved"));
    }

    /** Parses, enters and attributes one file; returns each tree by its kind and position. */
    static HashMap attribute(File f, final Tree.TopLevel[] top) throws Exception {
        Context context = new Context();
        // Each file sits in its own temp directory, so the sourcepath holds only that file.
        Options.instance(context).put("-sourcepath", f.getParent());
        JavaCompiler compiler = new JavaCompiler(context);
        // top is an out parameter: the caller gets the parse tree through its first slot while the
        // method returns the position map.
        top[0] = compiler.parse(f.getPath());
        compiler.enter.main(new List(top[0], new List()));
        while (compiler.todo.nonEmpty()) {
            Env env = (Env) compiler.todo.next();
            Attr.instance(context).attribClass(env.tree.pos, env.enclClass.sym);
        }
        // Keys look like VarDef@3:7; two trees of the same kind at one position keep only the last
        // one visited.
        final HashMap trees = new HashMap();
        new DefaultVisitor() {
            public void process(Tree t) {
                if (t != null)
                    trees.put(t.getClass().getSimpleName() + "@" + Position.line(t.pos) + ":" + Position.column(t.pos), t);
                // Null children get no key but still go to super.process.
                super.process(t);
            }
        }.process(top[0]);
        return trees;
    }

    @Test
    public void treesStandAtTheTokenAUserPointsAt() throws Exception {
        File f = write("P.java", "import java.util.List;\n"
                       + "class P {\n"
                       + "  int a, b[];\n"
                       + "  void m(int[] xs) {\n"
                       + "    out: for (int i = 0; i < 3; i++) { a += xs[i]; if (a > 1) break out; else continue; }\n"
                       + "    Object o = a > 0 ? new P() : (Object) new int[] { 1 };\n"
                       + "    boolean t = o instanceof P; m(null); this.a--;\n"
                       + "    for (int x : xs) a = x;\n"
                       + "  }\n"
                       + "}\n");
        Tree.TopLevel[] top = new Tree.TopLevel[1];
        HashMap t = attribute(f, top);
        assertEquals(Position.make(1, 23), ((Tree.Import) top[0].defs.head).endPos);
        // Positions are 1-based and mark a tree's key token, not its leftmost one: Assignop@5:42
        // is the += of a += xs[i], Conditional@6:22 is the ?, and Select@7:47 is the a of this.a
        // rather than the dot at 46.
        String[] expected = { "VarDef@3:7", "VarDef@3:10", "TypeArray@3:11", "Labelled@5:5", "ForLoop@5:10",
                              "Binary@5:28", "Unary@5:34", "Block@5:38", "Assignop@5:42", "Indexed@5:47",
                              "Binary@5:58", "Break@5:63", "Continue@5:79", "Conditional@6:22", "NewClass@6:24",
                              "TypeCast@6:34", "NewArray@6:43", "TypeTest@7:19", "Apply@7:34", "Select@7:47",
                              "Unary@7:48", "Ident@7:42", "Block@8:5", "Assign@8:24" };
        for (int i = 0; i < expected.length; i++)
            assertTrue(expected[i] + " in " + t.keySet(), t.containsKey(expected[i]));
        Tree.Labelled out = (Tree.Labelled) t.get("Labelled@5:5");
        // The labelled break targets the Labelled tree, while the plain continue targets the
        // enclosing ForLoop.
        assertSame(out, ((Tree.Break) t.get("Break@5:63")).target);
        assertSame(t.get("ForLoop@5:10"), ((Tree.Continue) t.get("Continue@5:79")).target);
        Tree.Block body = (Tree.Block) t.get("Block@5:38");
        // Unlike the import's endPos, a block's endpos is its closing brace itself, at column 89.
        assertEquals(Position.make(5, 89), body.endpos);
        Symbol thisSym = ((Tree.Ident) t.get("Ident@7:42")).sym;
        assertEquals("this", thisSym.name.toString());
        assertEquals("P", thisSym.owner.toString());
        // The declaration of a and its use through this.a share one symbol object.
        assertSame(((Tree.VarDef) t.get("VarDef@3:7")).sym, ((Tree.Select) t.get("Select@7:47")).sym);
    }

    /**
     * The key is the position of the method name, e.g. 6:15 is a in public void a(); an absent key
     * makes the .sym access throw NullPointerException.
     */
    static Symbol.MethodSymbol method(HashMap trees, String at) {
        return ((Tree.MethodDef) trees.get("MethodDef@" + at)).sym;
    }

    @Test
    public void overridingRules() throws Exception {
        // Q precedes its superclass P in the file, and both are attributed from this one file.
        File f = write("Q.java", "class Q extends P {\n"
                       + "  void a() {} void b() {} public long c() { return 0; } public void d() {}\n"
                       + "  public void e() {} static void s() {} public void f(int i) {}\n"
                       + "}\n"
                       + "class P {\n"
                       + "  public void a() {} final void b() {} public int c() { return 0; } private void d() {}\n"
                       + "  protected void e() {} void s() {} public void f(long l) {}\n"
                       + "}\n");
        HashMap t = attribute(f, new Tree.TopLevel[1]);
        Symbol.MethodSymbol pa = method(t, "6:15"), pb = method(t, "6:33"), pc = method(t, "6:51"), pe = method(t, "7:18");
        assertTrue(method(t, "2:8").badOverrides.contains(pa));     // weaker access
        assertTrue(method(t, "2:20").badOverrides.contains(pb));    // final
        assertTrue(method(t, "2:39").badOverrides.contains(pc));    // other return type
        Symbol.MethodSymbol qd = method(t, "2:69");
        assertTrue(qd.overriden.isEmpty() && qd.badOverrides.isEmpty()); // private is not inherited
        assertTrue(method(t, "3:15").overriden.contains(pe));
        assertEquals(1, method(t, "3:34").badOverrides.size());       // static against instance
        Symbol.MethodSymbol qf = method(t, "3:53");
        assertTrue(qf.overriden.isEmpty() && qf.badOverrides.isEmpty()); // other argument types
    }
}
