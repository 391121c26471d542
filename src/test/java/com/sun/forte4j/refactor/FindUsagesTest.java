/*
 * Exercises FindUsages over the fixture tree the way an editor would. A text snippet is located
 * with Fixture.at, and the position it gives is turned into a declaration tree. From there the
 * tests check usages grouped by file and tree, clashes for a proposed new name, needed imports,
 * data for extracting a method, and the member visitors. setUp makes a fresh FindUsages before
 * each test. Some checks need an earlier locate or findUsages on the same instance, and others
 * start a new instance for a second search. Results are compared as sets of line:column strings
 * built from packed tree positions.
 */
package com.sun.forte4j.refactor;

import static org.junit.Assert.*;

import com.sun.forte4j.Fixture;
import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Position;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The refactoring jobs, through FindUsages as an editor calls it, on the fixture tree. */
public class FindUsagesTest {
    /**
     * Absolute paths into the fixture, plus the one source folder searched; setUp fills them again
     * for each test.
     */
    String root, base, user, sub;
    String[] dirs;
    FindUsages fu;

    @Before
    public void setUp() throws Exception {
        root = Fixture.root();
        base = Fixture.file("a/b/Base.java");
        user = Fixture.file("c/User.java");
        sub = Fixture.file("c/Sub.java");
        dirs = new String[] { root };
        fu = FindUsages.getInstance(root, "", dirs);
    }

    /**
     * Finds the declaration of the name that starts offset columns after the first occurrence of
     * text, then attributes that file for usages. It returns the tree found before attribution and
     * leaves declSym and declSrcFile set on fu. For example, b.count = with offset 2 points at
     * count.
     */
    Tree locate(String file, String text, int offset) throws Exception {
        // Fixture.at wants a path relative to the root, so the root and the separator after it are
        // cut off.
        int[] lc = Fixture.at(file.substring(root.length() + 1), text);
        Tree t = fu.findDeclarationNode(file, lc[0], lc[1] + offset);
        fu.attribForUsages(set(file));
        return t;
    }

    /**
     * Same position lookup as locate, followed by a full search over dirs. A declType that does
     * not fit the declaration there gives null, as the CLASS search at a method shows below.
     */
    FindUsagesResult usages(String file, String text, int offset, int declType) throws Exception {
        int[] lc = Fixture.at(file.substring(root.length() + 1), text);
        return fu.findUsages(dirs, file, lc[0], lc[1] + offset, declType);
    }

    /** Line:column of each tree in the uses of a file. */
    static HashSet positions(Map uses) {
        HashSet s = new HashSet();
        if (uses != null)
            for (Iterator i = uses.keySet().iterator(); i.hasNext();) {
                int pos = ((Tree) i.next()).pos;
                s.add(Position.line(pos) + ":" + Position.column(pos));
            }
        return s;
    }

    static HashSet set(Object... xs) {
        return new HashSet(Arrays.asList(xs));
    }

    @Test
    public void locatesDeclarationsOfUsesInOtherFiles() throws Exception {
        // work(3) is a call in User, so the declaration found is the method in Base, declSrcFile
        // switches to Base, and declSym is that tree's symbol.
        Tree m = locate(user, "work(3)", 0);
        assertTrue(m instanceof Tree.MethodDef);
        assertEquals("work", ((Tree.MethodDef) m).name.toString());
        assertEquals(base, fu.declSrcFile);
        assertSame(((Tree.MethodDef) m).sym, fu.declSym);

        Tree f = locate(user, "b.count = ", 2);
        assertEquals("count", ((Tree.VarDef) f).name.toString());
        assertTrue(locate(base, "count = local", 8) instanceof Tree.VarDef);
        assertEquals(14, Position.line(locate(base, "count = local", 8).pos));
        // Offset 4 skips new and the space, landing on Sub, a class declared in another file.
        Tree c = locate(user, "new Sub()", 4);
        assertEquals("Sub", ((Tree.ClassDef) c).name.toString());
        assertEquals(sub, fu.declSrcFile);

        // At a declaration itself, the declaration is returned and its own file stays the source
        // file.
        Tree decl = locate(base, "work(int n)", 0);
        assertTrue(decl instanceof Tree.MethodDef);
        assertEquals(base, fu.declSrcFile);
    }

    @Test
    public void locatesByNamesAndNearest() throws Exception {
        // A path of names, class first and member last, finds a declaration without any position.
        Tree f = fu.findDeclarationNode(base, new String[] { "Base", "count" });
        assertEquals("count", ((Tree.VarDef) f).name.toString());
        assertEquals("Inner", fu.findNearestClassDef(base, 36, 5).name.toString());
        assertEquals("helper", ((Tree.MethodDef) fu.findNearestDef(base, 29, 5)).name.toString());
        // of two overloads, the first is found
        assertEquals(6, Position.line(fu.findDeclarationNode(sub, new String[] { "Sub", "work" }).pos));
    }

    @Test
    public void methodUsagesWithOverridingMethods() throws Exception {
        // Results hold declarations as well as calls: 13:17 is work in Base and 6:17 is work in
        // Sub, both looked up by position further down, so Sub's method is searched together with
        // Base's.
        FindUsagesResult r = usages(user, "work(3)", 0, FindUsagesResult.ANY);
        assertEquals(set("13:17"), positions((Map) r.uses.get(base)));
        assertEquals(set("13:11"), positions((Map) r.uses.get(user)));
        assertEquals(set("6:17", "7:15"), positions((Map) r.uses.get(sub)));
        assertFalse(fu.methodOverrides());
    }

    @Test
    public void overridingMethodFindsTheOverriddenOneAfterClosure() throws Exception {
        // Started from Sub's method, the first search sees only that declaration. methodOverrides
        // then reports an overridden method, and considerOverridenMethods makes the next search on
        // the same instance reach Base and User too.
        FindUsagesResult r = usages(sub, "work(int n)", 0, FindUsagesResult.ANY);
        assertEquals(set("6:17"), positions((Map) r.uses.get(sub)));
        assertTrue(fu.methodOverrides());
        fu.considerOverridenMethods();
        r = usages(sub, "work(int n)", 0, FindUsagesResult.ANY);
        assertEquals(set("13:17"), positions((Map) r.uses.get(base)));
        assertEquals(set("13:11"), positions((Map) r.uses.get(user)));
    }

    @Test
    public void methodUsagesFromASymbolAndWrongDeclType() throws Exception {
        locate(user, "work(3)", 0);
        // The symbol left by locate can replace the file and position.
        FindUsagesResult r = fu.findUsages(dirs, fu.declSym);
        assertEquals(set("13:11"), positions((Map) r.uses.get(user)));
        assertEquals(set("6:17", "7:15"), positions((Map) r.uses.get(sub)));
        // On a fresh instance, a CLASS search at Base's work method gives null instead of a
        // result.
        assertNull(FindUsages.getInstance(root, "", dirs).findUsages(dirs, base, 13, 17, FindUsagesResult.CLASS));
    }

    @Test
    public void fieldUsagesAreSortedByAccess() throws Exception {
        // One use can appear in several maps: writeUses holds every write, so 16:9 is also a
        // compound assignment, 17:9 an increment or decrement, and 19:14 a read-write.
        FindVarUsagesResult r = (FindVarUsagesResult) usages(base, "count;", 0, FindUsagesResult.FIELD);
        assertEquals(FindUsagesResult.FIELD, r.declarationType);
        assertEquals(set("15:9", "16:9", "17:9", "19:14"), positions((Map) r.writeUses.get(base)));
        assertEquals(set("19:14"), positions((Map) r.readWriteUses.get(base)));
        assertEquals(set("16:9"), positions((Map) r.opAssignUses.get(base)));
        assertEquals(set("17:9"), positions((Map) r.incrDecrUses.get(base)));
        assertEquals(set("9:16"), positions((Map) r.readUses.get(base)));
        assertEquals(set("12:11"), positions((Map) r.writeUses.get(user)));
        assertEquals(set("12:21"), positions((Map) r.readUses.get(user)));

        // Another declaration in Base, at 10:11, has its assignments to elements recorded
        // separately in elemWriteUses.
        r = (FindVarUsagesResult) FindUsages.getInstance(root, "", dirs).findUsages(dirs, base, 10, 11, FindUsagesResult.ANY);
        assertEquals(set("20:9"), positions((Map) r.elemWriteUses.get(base)));
    }

    @Test
    public void localVariableIsSearchedInItsOwnFile() throws Exception {
        // LOCAL keeps the search in the declaring file, so Base is the only key, and reads are
        // kept apart from compound assignments as for fields.
        FindVarUsagesResult r = (FindVarUsagesResult) usages(base, "local = n", 0, FindUsagesResult.LOCAL);
        assertEquals(FindUsagesResult.LOCAL, r.declarationType);
        assertNotEquals(FindUsagesResult.FIELD, r.declarationType);
        assertEquals(set(base), r.uses.keySet());
        assertEquals(set("14:13", "15:17", "25:28"), positions((Map) r.readUses.get(base)));
        assertEquals(set("23:13"), positions((Map) r.opAssignUses.get(base)));
    }

    @Test
    public void classUsagesAndQualifiedNames() throws Exception {
        // With setQNamesOnly on, qNameUses holds a subset of uses, here 3:12 and 14:13 out of
        // User's four.
        fu.setQNamesOnly(true);
        FindUsagesResult r = usages(base, "Base {", 0, FindUsagesResult.CLASS);
        assertEquals(set("3:12", "11:9", "14:13", "14:23"), positions((Map) r.uses.get(user)));
        assertEquals(set("3:12", "5:26"), positions((Map) r.uses.get(sub)));
        assertEquals(set("3:12", "14:13"), positions((Map) r.qNameUses.get(user)));

        r = FindUsages.getInstance(root, "", dirs).findUsages(dirs, sub, 5, 14, FindUsagesResult.ANY);
        assertEquals(set("11:22"), positions((Map) r.uses.get(user)));
    }

    /**
     * Runs locate and returns the symbol it left on fu.
     */
    Symbol declSym(String file, String text, int offset) throws Exception {
        locate(file, text, offset);
        return fu.declSym;
    }

    @Test
    public void clashesOfVariables() throws Exception {
        // getClashes takes the declaration tree, the proposed name and its symbol, and returns
        // null when nothing clashes; renaming label to count meets a variable already in scope.
        Tree label = locate(base, "label", 0);
        assertEquals(PotentialNameClashes.VAR_VARINSCOPE,
                     fu.getClashes(label, "count", ((Tree.VarDef) label).sym).typeOfClash);
        assertNull(fu.getClashes(label, "zzz", ((Tree.VarDef) label).sym));
        fu.findUsages(dirs, base, 18, 13, FindUsagesResult.ANY);
        Tree y = fu.findDeclarationNode(base, 18, 13);
        PotentialNameClashes c = fu.getClashes(y, "local", ((Tree.VarDef) y).sym);
        assertEquals(PotentialNameClashes.VAR_VARINSCOPE, c.typeOfClash);
        assertEquals("local", ((Tree.VarDef) c.clashedTree).name.toString());
    }

    @Test
    public void clashesOfMethods() throws Exception {
        Tree helper = locate(base, "helper", 0);
        // Renaming helper to work would overload Base's work.
        fu.findUsages(dirs, helper, FindUsagesResult.ANY);
        PotentialNameClashes c = fu.getClashes(helper, "work", ((Tree.MethodDef) helper).sym);
        assertEquals(PotentialNameClashes.METHOD_METHODOVERLOAD, c.typeOfClash);

        FindUsages f = FindUsages.getInstance(root, "", dirs);
        Tree.MethodDef work = (Tree.MethodDef) f.findDeclarationNode(sub, 6, 17);
        f.findUsages(dirs, work, FindUsagesResult.ANY);
        Symbol.ClassSymbol subClass = (Symbol.ClassSymbol) work.sym.owner;
        List intArg = ((Type.MethodType) work.sym.type).argtypes;
        // getClashesForMethod checks a method that is not written yet, from its flags, name,
        // argument types and class. It returns clashes chained through next, and a public
        // work(int) in Sub meets three kinds.
        c = f.getClashesForMethod(Flags.PUBLIC, "work", intArg, subClass);
        HashSet kinds = new HashSet();
        for (; c != null; c = c.next)
            kinds.add(c.typeOfClash);
        assertEquals(set(PotentialNameClashes.METHOD_METHODINCLASS, PotentialNameClashes.METHOD_METHODOVERLOAD,
                         PotentialNameClashes.METHOD_METHODOVERRIDE), kinds);

        // Adding STATIC makes the override a bad one, because a static method cannot override an
        // instance method.
        c = f.getClashesForMethod(Flags.PUBLIC | Flags.STATIC, "work", intArg, subClass);
        kinds.clear();
        for (; c != null; c = c.next)
            kinds.add(c.typeOfClash);
        assertTrue(kinds.contains(PotentialNameClashes.METHOD_METHODOVERRIDE_BAD));
        assertFalse(kinds.contains(PotentialNameClashes.METHOD_METHODOVERRIDE));

        // a private method meets the inherited one all the same, with weaker access
        f = FindUsages.getInstance(root, "", dirs);
        Tree.MethodDef calc = (Tree.MethodDef) f.findDeclarationNode(sub, 13, 17);
        f.findUsages(dirs, calc, FindUsagesResult.ANY);
        assertFalse(f.methodOverrides());
        kinds.clear();
        for (c = f.getClashes(calc, "work", calc.sym); c != null; c = c.next)
            kinds.add(c.typeOfClash);
        assertTrue(kinds.contains(PotentialNameClashes.METHOD_METHODOVERRIDE_BAD));
        assertFalse(kinds.contains(PotentialNameClashes.METHOD_METHODOVERRIDE));
    }

    @Test
    public void clashesOfClasses() throws Exception {
        Tree s = locate(sub, "Sub extends", 0);
        fu.findUsages(dirs, s, FindUsagesResult.ANY);
        // Renaming Sub to User meets another class of package c, and renaming Inner to its own
        // name meets a class already in the enclosing class.
        assertEquals(PotentialNameClashes.CLASS_CLASSINPKG,
                     fu.getClashes(s, "User", ((Tree.ClassDef) s).sym).typeOfClash);
        Tree inner = locate(base, "Inner", 0);
        assertEquals(PotentialNameClashes.CLASS_CLASSINCLASS,
                     fu.getClashes(inner, "Inner", ((Tree.ClassDef) inner).sym).typeOfClash);
        Symbol.PackageSymbol c = (Symbol.PackageSymbol) fu.getPackageSymbol("c");
        // The package form checks a bare name against the classes of one package and returns null
        // for a name the package lacks.
        assertEquals(PotentialNameClashes.CLASS_CLASSINPKG, fu.getClashes("User", c).typeOfClash);
        assertNull(fu.getClashes("Nothing", c));
    }

    @Test
    public void neededImportsAndWhereToAddThem() throws Exception {
        // Of the five names only java.io.File needs an import: a.b.Base is already imported at
        // 3:12, String is in java.lang and Sub shares User's package c.
        HashSet needed = fu.getNeededImports(user, set("a.b.Base", "java.util.Map", "java.lang.String",
                                                           "c.Sub", "java.io.File"));
        assertEquals(set("java.io.File"), needed);
        int pos = fu.getPosToAddNewImports(user);
        assertEquals(4, Position.line(pos));
        assertEquals(20, Position.column(pos));
    }

    @Test
    public void localsAndExceptionsForExtractMethod() throws Exception {
        // The range is given as start line and column, then end line and column, here 18:9 to 24:9
        // of Base. It holds one break or continue, belonging to a for loop, and no return. varDefs
        // maps each local to its uses there.
        LocalAndExcpData d = fu.getLocalsAndExceptionData(base, 18, 9, 24, 9);
        HashSet locals = new HashSet();
        for (Iterator i = d.localVars.iterator(); i.hasNext();)
            locals.add(((Tree.VarDef) i.next()).name.toString());
        assertTrue(locals.containsAll(set("local", "y", "i")));
        assertEquals(1, d.breakAndContinue.size());
        assertTrue(d.breakAndContinue.iterator().next() instanceof Tree.ForLoop);
        assertTrue(d.returnStatements.isEmpty());
        Tree.VarDef y = null;
        for (Iterator i = d.localVars.iterator(); i.hasNext();) {
            Tree.VarDef v = (Tree.VarDef) i.next();
            if (v.name.toString().equals("y"))
                y = v;
        }
        assertEquals(set("18:13", "19:9"), positions((Map) d.varDefs.get(y)));

        d = FindUsages.getInstance(root, "", dirs).getLocalsAndExceptionData(base, 32, 9, 32, 37);
        assertEquals("[java.io.FileNotFoundException]", d.excps.toString());
        assertEquals(1, d.returnStatements.size());

        // a return after a nested block is collected all the same
        String extract = new File("src/test/resources/extract").getCanonicalPath();
        d = FindUsages.getInstance(extract, "", new String[] { extract })
            .getLocalsAndExceptionData(extract + File.separator + "T.java", 11, 9, 12, 18);
        assertEquals(1, d.returnStatements.size());
    }

    @Test
    public void nonCodeUsesByAccess() throws Exception {
        Symbol count = declSym(user, "b.count = ", 2);
        // The result maps file to packed positions; the field count has two non-code uses, all of
        // them in Base.
        HashMap uses = fu.getNonCodeUses(count, "count", fu.declSrcFile);
        assertEquals(set(base), uses.keySet());
        assertEquals(2, ((int[]) uses.get(base)).length);

        Symbol items = declSym(base, "items[0]", 0);
        uses = fu.getNonCodeUses(items, "items", fu.declSrcFile);
        int pos = ((int[]) uses.get(base))[0];
        assertEquals(7, Position.line(pos));
        assertEquals(28, Position.column(pos));

        Tree secret = locate(user, "secret", 0);
        // Passing User as the declaring file limits the result to User.
        uses = fu.getNonCodeUses(((Tree.VarDef) secret).sym, "secret", user);
        assertEquals(set(user), uses.keySet());
    }

    @Test
    public void innerClasses() throws Exception {
        // isInnerClass answers by simple name once locate has attributed Base.
        locate(base, "Inner", 0);
        assertFalse(fu.isInnerClass("Base"));
        assertTrue(fu.isInnerClass("Inner"));
    }

    @Test
    public void memberListingsAndDependencies() throws Exception {
        fu.findUsages(dirs, base, 13, 17, FindUsagesResult.ANY);
        Tree.TopLevel top = (Tree.TopLevel) fu.parse(base);
        FieldDefVisitor fields = new FieldDefVisitor();
        fields.clear();
        fields.process(top);
        assertEquals(1, fields.getPublicFields().size());
        assertTrue(fields.toString().contains("public int count;"));
        MethodDefVisitor methods = new MethodDefVisitor();
        methods.clear();
        methods.process(top);
        int count = methods.getMethods().size();
        // A second visitor over Sub leaves the first visitor's list unchanged, so each visitor
        // keeps its own list.
        new MethodDefVisitor().process(fu.parse(sub));
        assertEquals(count, methods.getMethods().size());
        assertEquals("helper", ((Tree.MethodDef) methods.getStaticdMethods().get(0)).name.toString());
        assertTrue(methods.toString(), methods.toString().contains("public java.io.Reader open(java.lang.String) throws java.io.IOException"));

        Tree.MethodDef work = (Tree.MethodDef) fu.findDeclarationNode(base, 13, 17);
        // Collects the qualified names of the classes used in work's body, Base itself included.
        ClassSymbolsUsedVisitor deps = new ClassSymbolsUsedVisitor(work.sym);
        deps.process(work.body);
        assertEquals(set("java.lang.System", "a.b.Base"), deps.result);

        Tree.TopLevel userTree = fu.parse(user);
        fu.attribForUsages(set(user));
        // Collects the trees in User that use Base or its members; toMap turns the set into the
        // map that positions reads. The seven places match Base's class uses above plus 12:11,
        // 12:21 and 13:11, the count and work uses found earlier.
        ClassMembersUsedVisitor members = new ClassMembersUsedVisitor((Symbol.ClassSymbol) work.sym.owner);
        members.process(userTree);
        assertEquals(set("3:12", "11:9", "12:11", "12:21", "13:11", "14:13", "14:23"), positions(toMap(members.result)));

        // a member used as the qualifier of a call on another type
        members = new ClassMembersUsedVisitor(((Tree.ClassDef) fu.findDeclarationNode(user, new String[] { "User" })).sym);
        members.process(userTree);
        assertEquals(set("16:9"), positions(toMap(members.result)));
    }

    /**
     * Only keys matter to positions, so every value is null.
     */
    static Map toMap(HashSet trees) {
        HashMap m = new HashMap();
        for (Iterator i = trees.iterator(); i.hasNext();)
            m.put(i.next(), null);
        return m;
    }

    @Test
    public void progressIsReported() throws Exception {
        // Counts starts, steps and stops; every start must be matched by a stop.
        final int[] events = new int[3];
        fu.setProgressMonitor(new ProgressMonitor() {
            public void fireProgressListenerStart(int operationType, int count) { events[0]++; }
            public void fireProgressListenerStep() { events[1]++; }
            public void fireProgressListenerStop() { events[2]++; }
        });
        usages(user, "work(3)", 0, FindUsagesResult.ANY);
        assertTrue(events[0] > 0 && events[1] > 0);
        assertEquals(events[0], events[2]);
    }

    @Test
    public void getExceptionsProgram() throws Exception {
        // GetExceptions takes the root, a file and a first and last line, then prints the
        // exceptions found before the time taken.
        String out = Fixture.run(GetExceptions.class, new String[] { root, base, "1", "40" }, "");
        assertTrue(out, out.startsWith("Found exceptions: [java.io.FileNotFoundException]"));
        assertTrue(out.contains("Time taken: "));

        // the try body counts on lines 6 and 7 alone, the receiver of a chained call included
        String extract = new File("src/test/resources/extract").getCanonicalPath();
        out = Fixture.run(GetExceptions.class, new String[] { extract, extract + File.separator + "T.java", "6", "7" }, "");
        assertTrue(out, out.startsWith("Found exceptions: [java.io.IOException]\n"));
    }

    @Test
    public void findUsagesExample() throws Exception {
        // A child java runs the example from its source file, given the root, User and the line
        // and column of the work call; each file with uses is printed on its own line, with
        // indented line entries under it.
        String out = Fixture.java("-Dnetbeans.user=target/nbuser", "examples/FindUsagesExample.java", root, user, "13", "11");
        assertTrue(out, out.contains("Usages of work:"));
        assertTrue(out.contains(sub + "\n  line "));
        assertTrue(out.contains("line 13, column 11"));
    }
}
