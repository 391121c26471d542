/*
 * Converts one source file to the compiler's TopLevel tree in two stages: Eclipse parses and
 * resolves the source, then a recursive walk turns each declaration, statement and expression node
 * into a Tree node carrying a line/column position and, where the walk asks for one, an Eclipse
 * binding. The classes stack holds the binding of the class whose body is being walked, so this
 * and super nodes can be given a class. Break and continue nodes are recorded as they are met and
 * are linked to their target trees only after the whole unit has been walked. Anything the walk
 * cannot map is logged as an error and left out of the tree.
 */
package com.sun.studio.tools.javac.v8.parser;

import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.TypeTags;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Log;
import com.sun.studio.tools.javac.v8.util.Name;
import com.sun.studio.tools.javac.v8.util.Position;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.*;

/**
 * Parses a Java source with the Eclipse compiler, its names resolved against the source and class
 * paths and the running JDK, and turns it into a TopLevel tree. Each tree gets the position of
 * the token a user points at to mean it, and the compiler's binding for attribution.
 */
public class Parser implements TypeTags {
    private final Name.Table names;
    private final Log log;
    private final String file;
    private final String source;
    /**
     * Set by parse; posAt and unsupported read line and column numbers from it, so they can run
     * only after parse has created the Eclipse unit.
     */
    private CompilationUnit unit;
    /** The statements breaks and continues can leave, by their Eclipse node. */
    private final IdentityHashMap jumpTargets = new IdentityHashMap();
    /**
     * Each entry is a two-element array: the Break or Continue tree, then the Eclipse node it
     * jumps to (null if none was found). The entries are resolved at the end of parse.
     */
    private final ListBuffer jumps = new ListBuffer();
    /** The classes being converted, innermost first, for this and super. */
    private List classes = new List();

    /**
     * One Parser serves one file: file is the unit name given to Eclipse and the name used in
     * error messages, and source is the text that is both parsed and searched by token.
     */
    public Parser(Name.Table names, Log log, String file, String source) {
        this.names = names;
        this.log = log;
        this.file = file;
        this.source = source;
    }

    /** Parses the source at Java 1.5 against the given paths (each may be null). */
    public Tree.TopLevel parse(String classPath, String sourcePath) {
        // Builds an AST with the latest Eclipse AST level but compliance options for 1.5, so
        // constructs beyond 1.5 are reported by Eclipse as problems.
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        Map options = new HashMap();
        JavaCore.setComplianceOptions(JavaCore.VERSION_1_5, options);
        parser.setCompilerOptions(options);
        parser.setResolveBindings(true);
        // With binding recovery, unresolved names can still get bindings, so Enter can look up
        // symbols in code that does not compile.
        parser.setBindingsRecovery(true);
        // The final true adds the running VM's boot classpath, so JDK classes resolve even with
        // empty class and source paths.
        parser.setEnvironment(split(classPath), split(sourcePath), null, true);
        parser.setUnitName(file);
        parser.setSource(source.toCharArray());
        unit = (CompilationUnit) parser.createAST(null);
        // Only errors are logged; warnings are dropped. Conversion still goes on after errors,
        // over whatever tree Eclipse recovered.
        IProblem[] problems = unit.getProblems();
        for (int i = 0; i < problems.length; i++)
            if (problems[i].isError())
                log.error(file, problems[i].getSourceLineNumber(), problems[i].getMessage());

        ListBuffer defs = new ListBuffer();
        for (Iterator i = unit.imports().iterator(); i.hasNext();) {
            ImportDeclaration imp = (ImportDeclaration) i.next();
            // Static imports produce an error and no Import tree, so they never reach Enter.
            if (imp.isStatic()) {
                unsupported(imp, "static import");
                continue;
            }
            Tree qualid = name(imp.getName());
            // For an on-demand import the name gets one more Select, "*", placed at the first '*'
            // after the name's end, so that a.b.* becomes Select(Select(a, b), *).
            if (imp.isOnDemand())
                qualid = at(new Tree.Select(qualid, names.fromString("*"), null), source.indexOf('*', end(imp.getName())));
            // The Import tree carries the position just past the import declaration's last
            // character as well as its own start position.
            defs.append(at(new Tree.Import(qualid, posAt(end(imp))), imp));
        }
        // Type declarations follow the imports in defs, so Enter sees the top-level classes among
        // the TopLevel's defs.
        types(unit.types(), defs);
        // The default package has no package declaration and gets a null pid, which attribName in
        // Enter skips.
        Tree pid = unit.getPackage() == null ? null : name(unit.getPackage().getName());
        // Targets are resolved only now: a loop or switch is registered in jumpTargets after its
        // body has been converted, so a break inside the body cannot look up its tree while it is
        // being built. A target node that was never registered, or a null node, leaves target
        // null.
        for (List l = jumps.toList(); l.nonEmpty(); l = l.tail) {
            Object[] jump = (Object[]) l.head;
            Tree target = (Tree) jumpTargets.get(jump[1]);
            if (jump[0] instanceof Tree.Break)
                ((Tree.Break) jump[0]).target = target;
            else
                ((Tree.Continue) jump[0]).target = target;
        }
        Tree.TopLevel top = new Tree.TopLevel(pid, defs.toList(), names.fromString(file));
        top.pos = Position.make(1, 1);
        return top;
    }

    private static String[] split(String path) {
        // Null and empty paths both give no entries; otherwise the string is split on the platform
        // separator, so "a.jar:b.jar" on Unix gives two entries.
        return path == null || path.length() == 0 ? new String[0] : path.split(java.io.File.pathSeparator);
    }

    private void unsupported(ASTNode node, String what) {
        // The message carries the line of the node's first character; callers then return null or
        // skip the node, so the construct is missing from the tree.
        log.error(file, unit.getLineNumber(node.getStartPosition()), what + " is not supported");
    }

    /* ---------- positions ---------- */

    private int posAt(int offset) {
        // Eclipse counts columns from zero, so one is added to give one-based columns.
        return Position.make(unit.getLineNumber(offset), unit.getColumnNumber(offset) + 1);
    }

    private static int end(ASTNode node) {
        // The offset just past the node's last character; callers subtract one to reach a closing
        // brace, or search forward from it for the next token.
        return node.getStartPosition() + node.getLength();
    }

    private Tree at(Tree tree, int offset) {
        // Overwrites any position the tree already had, so the last at applied wins.
        tree.pos = posAt(offset);
        return tree;
    }

    private Tree at(Tree tree, ASTNode node) {
        return at(tree, node.getStartPosition());
    }

    /** The offset of an operator or other token between two offsets. */
    private int token(String token, int from) {
        int i = source.indexOf(token, from);
        // A search from from that fails falls back to from itself, so the tree still gets a
        // position near its place. For example, for "a + b" a search from the end of a finds the
        // '+'.
        return i < 0 ? from : i;
    }

    /* ---------- declarations ---------- */

    private void types(java.util.List types, ListBuffer out) {
        for (Iterator i = types.iterator(); i.hasNext();) {
            Object t = i.next();
            // Only class and interface declarations are converted; enums and annotation types are
            // reported and left out of the output list.
            if (t instanceof TypeDeclaration)
                out.append(classDef((TypeDeclaration) t));
            else
                unsupported((ASTNode) t, t instanceof EnumDeclaration ? "enum" : "annotation type");
        }
    }

    private static long flags(int modifiers) {
        // Keeps only the low twelve bits of the Eclipse modifier word: for example 0x1009 becomes
        // 0x009.
        return modifiers & 0xFFF;
    }

    private Tree.ClassDef classDef(TypeDeclaration td) {
        // The binding is pushed before the members are walked and popped after, so self finds this
        // class while converting its body; nested classes push and pop inside it.
        ITypeBinding binding = td.resolveBinding();
        classes = classes.prepend(binding);
        ListBuffer typarams = new ListBuffer();
        for (Iterator i = td.typeParameters().iterator(); i.hasNext();)
            typarams.append(name(((TypeParameter) i.next()).getName()));
        // Interfaces get Flags.INTERFACE added to the masked modifiers. Type parameters are kept
        // as bare names, and bounds are dropped.
        Tree.ClassDef cd = new Tree.ClassDef(flags(td.getModifiers()) | (td.isInterface() ? Flags.INTERFACE : 0),
                                             names.fromString(td.getName().getIdentifier()), typarams.toList(),
                                             type(td.getSuperclassType()), typeList(td.superInterfaceTypes()),
                                             members(td.bodyDeclarations(), td.getName().getIdentifier()), null);
        classes = classes.tail;
        // The binding is attached after construction; Enter uses it to give the ClassDef its
        // symbol, and leaves the symbol unset when it is null.
        cd.binding = binding;
        // The class is placed at its name, not at its modifiers or the class keyword.
        return (Tree.ClassDef) at(cd, td.getName());
    }

    private Tree.ClassDef anonymous(AnonymousClassDeclaration ad) {
        ITypeBinding binding = ad.resolveBinding();
        classes = classes.prepend(binding);
        // An anonymous class has an empty name, no type parameters, no superclass tree and no
        // interfaces; the new expression that encloses it holds the instantiated type.
        Tree.ClassDef cd = new Tree.ClassDef(0, names.fromString(""), Tree.emptyList, null, Tree.emptyList,
                                             members(ad.bodyDeclarations(), ""), null);
        classes = classes.tail;
        cd.binding = binding;
        return (Tree.ClassDef) at(cd, ad);
    }

    private List members(java.util.List decls, String className) {
        ListBuffer defs = new ListBuffer();
        for (Iterator i = decls.iterator(); i.hasNext();) {
            BodyDeclaration d = (BodyDeclaration) i.next();
            if (d instanceof FieldDeclaration) {
                FieldDeclaration fd = (FieldDeclaration) d;
                // A field declaration with several variables adds one VarDef per variable, so "int
                // a, b;" adds two defs.
                fragments(fd.getModifiers(), fd.getType(), fd.fragments(), defs);
            } else if (d instanceof MethodDeclaration) {
                defs.append(methodDef((MethodDeclaration) d, className));
            } else if (d instanceof Initializer) {
                Initializer init = (Initializer) d;
                // Instance and static initializers become Blocks whose flags carry the
                // initializer's modifiers.
                Tree.Block b = block(init.getBody());
                b.flags = flags(init.getModifiers());
                defs.append(b);
            } else if (d instanceof TypeDeclaration) {
                defs.append(classDef((TypeDeclaration) d));
            } else {
                unsupported(d, d instanceof EnumDeclaration ? "enum" : "annotation");
            }
        }
        return defs.toList();
    }

    private Tree.MethodDef methodDef(MethodDeclaration md, String className) {
        ListBuffer typarams = new ListBuffer();
        for (Iterator i = md.typeParameters().iterator(); i.hasNext();)
            typarams.append(name(((TypeParameter) i.next()).getName()));
        ListBuffer params = new ListBuffer();
        for (Iterator i = md.parameters().iterator(); i.hasNext();)
            params.append(param((SingleVariableDeclaration) i.next()));
        // Constructors have no result type. For an old-style declaration such as "int f()[]", dims
        // wraps the result type once for each pair of brackets after the parameters.
        Tree restype = md.isConstructor() ? null : dims(type(md.getReturnType2()), md.extraDimensions());
        Tree.MethodDef def = new Tree.MethodDef(flags(md.getModifiers()),
                                                names.fromString(md.isConstructor() ? "<init>" : md.getName().getIdentifier()),
                                                restype, typarams.toList(), params.toList(),
                                                typeList(md.thrownExceptionTypes()),
                                                md.getBody() == null ? null : block(md.getBody()),
                                                md.isConstructor() ? className : null, null);
        def.binding = md.resolveBinding();
        // The method is placed at its name, which Eclipse also gives constructors.
        return (Tree.MethodDef) at(def, md.getName());
    }

    private Tree.VarDef param(SingleVariableDeclaration p) {
        Tree type = type(p.getType());
        if (p.isVarargs())
            type = at(new Tree.TypeArray(type), token("...", end(p.getType())));
        return varDef(p.getModifiers(), type, p);
    }

    private Tree.VarDef varDef(int modifiers, Tree type, VariableDeclaration v) {
        Tree.VarDef def = new Tree.VarDef(flags(modifiers), names.fromString(v.getName().getIdentifier()),
                                          dims(type, v.extraDimensions()), expr(v.getInitializer()), null);
        def.binding = v.resolveBinding();
        return (Tree.VarDef) at(def, v.getName());
    }

    /** One VarDef per declared variable. */
    private void fragments(int modifiers, Type type, java.util.List fragments, ListBuffer out) {
        for (Iterator i = fragments.iterator(); i.hasNext();)
            out.append(varDef(modifiers, type(type), (VariableDeclarationFragment) i.next()));
    }

    /** The type with the extra dimensions written after a name. */
    private Tree dims(Tree type, java.util.List dimensions) {
        for (Iterator i = dimensions.iterator(); i.hasNext();)
            type = at(new Tree.TypeArray(type), (ASTNode) i.next());
        return type;
    }

    /* ---------- types and names ---------- */

    private List typeList(java.util.List types) {
        ListBuffer out = new ListBuffer();
        for (Iterator i = types.iterator(); i.hasNext();)
            out.append(type((Type) i.next()));
        return out.toList();
    }

    private Tree type(Type t) {
        if (t == null)
            return null;
        if (t instanceof PrimitiveType) {
            String s = ((PrimitiveType) t).getPrimitiveTypeCode().toString();
            String[] tags = { null, "byte", "char", "short", "int", "long", "float", "double", "boolean", "void" };
            // The tag is the name's index in tags, whose slot 0 is null: "byte" gives 1, "int"
            // gives 4 and "void" gives 9.
            int tag = java.util.Arrays.asList(tags).indexOf(s);
            return at(new Tree.TypeIdent(tag), t);
        }
        if (t instanceof ArrayType) {
            ArrayType at = (ArrayType) t;
            // An array type becomes the element type wrapped once for each dimension.
            return dims(type(at.getElementType()), at.dimensions());
        }
        if (t instanceof SimpleType)
            return name(((SimpleType) t).getName());
        if (t instanceof QualifiedType) {
            QualifiedType qt = (QualifiedType) t;
            return select(type(qt.getQualifier()), qt.getName());
        }
        if (t instanceof NameQualifiedType) {
            NameQualifiedType qt = (NameQualifiedType) t;
            return select(name(qt.getQualifier()), qt.getName());
        }
        if (t instanceof ParameterizedType)
            return type(((ParameterizedType) t).getType());
        // Other forms of type, such as wildcards, are reported and give null.
        unsupported(t, "this type");
        return null;
    }

    private Tree name(org.eclipse.jdt.core.dom.Name n) {
        if (n instanceof QualifiedName) {
            QualifiedName qn = (QualifiedName) n;
            // Qualified names nest to the left, so a.b.c becomes Select(Select(Ident a, b), c),
            // with each part carrying its own binding and position.
            return select(name(qn.getQualifier()), qn.getName());
        }
        return ident((SimpleName) n);
    }

    private Tree ident(SimpleName n) {
        Tree.Ident id = new Tree.Ident(names.fromString(n.getIdentifier()), null);
        // The binding may be null where Eclipse could not resolve the name.
        id.binding = n.resolveBinding();
        return at(id, n);
    }

    private Tree select(Tree selected, SimpleName n) {
        Tree.Select s = new Tree.Select(selected, names.fromString(n.getIdentifier()), null);
        s.binding = n.resolveBinding();
        return at(s, n);
    }

    /** this or super, qualified by a class name or not; binding is the class of this. */
    private Tree self(String word, org.eclipse.jdt.core.dom.Name qualifier, int offset) {
        Name n = names.fromString(word);
        // Unqualified this and super take the binding of the innermost class being converted, so
        // the same binding stands for both words. Qualified ones take the binding of the qualifier
        // name.
        Object binding = qualifier != null ? qualifier.resolveBinding() : classes.head;
        Tree t = qualifier == null ? new Tree.Ident(n, null) : new Tree.Select(name(qualifier), n, null);
        t.binding = binding;
        // A qualified form such as Outer.this is placed at the word after the qualifier, not at
        // the qualifier.
        return at(t, qualifier == null ? offset : token(word, end(qualifier)));
    }

    /* ---------- statements ---------- */

    private Tree.Block block(Block b) {
        // The third argument is the position of the block's last character, its closing brace.
        Tree.Block tree = new Tree.Block(0, statements(b.statements()), posAt(end(b) - 1));
        return (Tree.Block) at(tree, b);
    }

    private List statements(java.util.List stats) {
        ListBuffer out = new ListBuffer();
        for (Iterator i = stats.iterator(); i.hasNext();)
            statement((Statement) i.next(), out);
        return out.toList();
    }

    private Tree statement(Statement s) {
        ListBuffer out = new ListBuffer();
        statement(s, out);
        List l = out.toList();
        // Gives null when the statement produced no tree, the tree itself when it produced one,
        // and otherwise a Block wrapping them. More than one tree comes from a declaration of
        // several variables used as an if or loop body.
        return !l.nonEmpty() ? null : !l.tail.nonEmpty() ? (Tree) l.head : at(new Tree.Block(0, l, posAt(end(s) - 1)), s);
    }

    private void statement(Statement s, ListBuffer out) {
        if (s == null)
            return;
        if (s instanceof VariableDeclarationStatement) {
            VariableDeclarationStatement v = (VariableDeclarationStatement) s;
            // Local variable declarations can add several VarDefs, so they are added to out
            // directly instead of going through statement0.
            fragments(v.getModifiers(), v.getType(), v.fragments(), out);
            return;
        }
        Tree t = statement0(s);
        // A statement that could not be converted is left out, so it does not appear in the list
        // as a null.
        if (t != null)
            out.append(t);
    }

    private Tree statement0(Statement s) {
        if (s instanceof Block)
            return block((Block) s);
        if (s instanceof ExpressionStatement)
            return exec(((ExpressionStatement) s).getExpression());
        if (s instanceof IfStatement) {
            IfStatement i = (IfStatement) s;
            return at(new Tree.If(expr(i.getExpression()), statement(i.getThenStatement()),
                                  statement(i.getElseStatement())), s);
        }
        if (s instanceof WhileStatement) {
            WhileStatement w = (WhileStatement) s;
            // Loops and switches are registered as jump targets only after their bodies are
            // converted; parse resolves the links later.
            return target(s, at(new Tree.WhileLoop(expr(w.getExpression()), statement(w.getBody())), s));
        }
        if (s instanceof DoStatement) {
            DoStatement d = (DoStatement) s;
            return target(s, at(new Tree.DoLoop(statement(d.getBody()), expr(d.getExpression())), s));
        }
        if (s instanceof ForStatement) {
            ForStatement f = (ForStatement) s;
            ListBuffer init = new ListBuffer();
            for (Iterator i = f.initializers().iterator(); i.hasNext();) {
                Expression e = (Expression) i.next();
                if (e instanceof VariableDeclarationExpression) {
                    VariableDeclarationExpression v = (VariableDeclarationExpression) e;
                    fragments(v.getModifiers(), v.getType(), v.fragments(), init);
                } else {
                    // Initializers and updaters that are expressions become Exec statements, while
                    // a declaration in the header becomes VarDefs in init.
                    init.append(exec(e));
                }
            }
            ListBuffer step = new ListBuffer();
            for (Iterator i = f.updaters().iterator(); i.hasNext();)
                step.append(exec((Expression) i.next()));
            return target(s, at(new Tree.ForLoop(init.toList(), expr(f.getExpression()), step.toList(),
                                                 statement(f.getBody())), s));
        }
        if (s instanceof EnhancedForStatement) {
            EnhancedForStatement f = (EnhancedForStatement) s;
            ListBuffer parts = new ListBuffer();
            parts.append(param(f.getParameter()));
            parts.append(exec(f.getExpression()));
            parts.append(statement(f.getBody()));
            // An enhanced for becomes a Block of three parts: the loop variable, an Exec of the
            // iterated expression, and the body. That Block is then the target of breaks and
            // continues in the loop.
            return target(s, at(new Tree.Block(0, parts.toList(), posAt(end(s) - 1)), s));
        }
        if (s instanceof LabeledStatement) {
            LabeledStatement l = (LabeledStatement) s;
            Tree.Labelled tree = new Tree.Labelled(names.fromString(l.getLabel().getIdentifier()), null);
            // The label is registered before its body is converted, and the position is set once
            // the body is in place.
            target(s, tree);
            tree.body = statement(l.getBody());
            return at(tree, s);
        }
        if (s instanceof SwitchStatement) {
            SwitchStatement sw = (SwitchStatement) s;
            ListBuffer cases = new ListBuffer();
            SwitchCase label = null;
            ListBuffer stats = null;
            // The iterator yields null after the last statement; that null flushes the last case,
            // just as each new SwitchCase flushes the one before it.
            for (Iterator i = sw.statements().iterator(); ; ) {
                Statement st = i.hasNext() ? (Statement) i.next() : null;
                if (st == null || st instanceof SwitchCase) {
                    if (label != null) {
                        // A default label has a null pattern. Only the first expression of a case
                        // label is used.
                        Tree pat = label.isDefault() ? null : expr((Expression) label.expressions().get(0));
                        cases.append(at(new Tree.Case(pat, stats.toList()), label));
                    }
                    if (st == null)
                        break;
                    label = (SwitchCase) st;
                    stats = new ListBuffer();
                } else if (stats != null) {
                    statement(st, stats);
                }
            }
            return target(s, at(new Tree.Switch(expr(sw.getExpression()), cases.toList()), s));
        }
        if (s instanceof SynchronizedStatement) {
            SynchronizedStatement sy = (SynchronizedStatement) s;
            return at(new Tree.Synchronized(expr(sy.getExpression()), block(sy.getBody())), s);
        }
        if (s instanceof TryStatement) {
            TryStatement t = (TryStatement) s;
            // Resources are reported and left out, but the rest of the try is still converted.
            if (!t.resources().isEmpty())
                unsupported(s, "try with resources");
            ListBuffer catchers = new ListBuffer();
            for (Iterator i = t.catchClauses().iterator(); i.hasNext();) {
                CatchClause c = (CatchClause) i.next();
                catchers.append(at(new Tree.Catch(param(c.getException()), block(c.getBody())), c));
            }
            return at(new Tree.Try(block(t.getBody()), catchers.toList(),
                                   t.getFinally() == null ? null : block(t.getFinally())), s);
        }
        if (s instanceof ReturnStatement)
            return at(new Tree.Return(expr(((ReturnStatement) s).getExpression())), s);
        if (s instanceof ThrowStatement)
            return at(new Tree.Throw(expr(((ThrowStatement) s).getExpression())), s);
        if (s instanceof AssertStatement) {
            AssertStatement a = (AssertStatement) s;
            return at(new Tree.Assert(expr(a.getExpression()), expr(a.getMessage())), s);
        }
        if (s instanceof BreakStatement) {
            SimpleName label = ((BreakStatement) s).getLabel();
            Tree.Break b = new Tree.Break(label == null ? null : names.fromString(label.getIdentifier()), null);
            // The target is looked up in the Eclipse tree now, while the matching Tree may not
            // exist yet; parse links the two later.
            jumps.append(new Object[] { b, jumpTarget(s, label) });
            return at(b, s);
        }
        if (s instanceof ContinueStatement) {
            SimpleName label = ((ContinueStatement) s).getLabel();
            Tree.Continue c = new Tree.Continue(label == null ? null : names.fromString(label.getIdentifier()), null);
            jumps.append(new Object[] { c, jumpTarget(s, label) });
            return at(c, s);
        }
        if (s instanceof EmptyStatement)
            return at(new Tree.Skip(), s);
        if (s instanceof TypeDeclarationStatement) {
            AbstractTypeDeclaration d = ((TypeDeclarationStatement) s).getDeclaration();
            if (d instanceof TypeDeclaration)
                return classDef((TypeDeclaration) d);
            unsupported(s, "local enum");
            return null;
        }
        if (s instanceof ConstructorInvocation) {
            ConstructorInvocation c = (ConstructorInvocation) s;
            Tree meth = self("this", null, s.getStartPosition());
            // The this ident takes the constructor binding in place of the class binding self gave
            // it.
            meth.binding = c.resolveConstructorBinding();
            // The call is placed at the first "(" after the statement's start.
            return call(meth, c.arguments(), token("(", s.getStartPosition()));
        }
        if (s instanceof SuperConstructorInvocation) {
            SuperConstructorInvocation c = (SuperConstructorInvocation) s;
            Tree meth;
            if (c.getExpression() != null) {
                // A qualified super call such as outer.super() becomes a Select of super on the
                // converted outer expression, placed at the super after it.
                meth = at(new Tree.Select(expr(c.getExpression()), names.fromString("super"), null),
                          token("super", end(c.getExpression())));
            } else {
                meth = self("super", null, s.getStartPosition());
            }
            meth.binding = c.resolveConstructorBinding();
            return call(meth, c.arguments(), token("(", s.getStartPosition()));
        }
        unsupported(s, "this statement");
        return null;
    }

    /** An Exec of a call, at the call's position. */
    private Tree call(Tree meth, java.util.List args, int paren) {
        // The Apply is placed at the parenthesis and the Exec copies that position.
        return exec(at(new Tree.Apply(meth, exprs(args)), paren));
    }

    private Tree exec(Expression e) {
        return exec(expr(e));
    }

    /** An Exec of the expression, at the expression's position. */
    private Tree exec(Tree expr) {
        // A missing or unconvertible expression gives null, so no empty Exec is made.
        if (expr == null)
            return null;
        Tree exec = new Tree.Exec(expr);
        exec.pos = expr.pos;
        return exec;
    }

    /**
     * Maps the Eclipse node to its tree so that parse can give recorded breaks and continues their
     * targets.
     */
    private Tree target(ASTNode node, Tree tree) {
        jumpTargets.put(node, tree);
        return tree;
    }

    /** The statement a break or continue leaves or goes on with. */
    private ASTNode jumpTarget(Statement s, SimpleName label) {
        // Walks up from the statement. A labelled jump stops at the nearest enclosing
        // LabeledStatement with the same label. An unlabelled one stops at the nearest loop, and a
        // break, but not a continue, also stops at a switch. Null means no enclosing statement
        // matched.
        for (ASTNode n = s.getParent(); n != null; n = n.getParent()) {
            if (label != null) {
                if (n instanceof LabeledStatement
                    && ((LabeledStatement) n).getLabel().getIdentifier().equals(label.getIdentifier()))
                    return n;
            } else if (n instanceof WhileStatement || n instanceof DoStatement || n instanceof ForStatement
                       || n instanceof EnhancedForStatement || (n instanceof SwitchStatement && s instanceof BreakStatement)) {
                return n;
            }
        }
        return null;
    }

    /* ---------- expressions ---------- */

    private List exprs(java.util.List es) {
        ListBuffer out = new ListBuffer();
        for (Iterator i = es.iterator(); i.hasNext();)
            out.append(expr((Expression) i.next()));
        return out.toList();
    }

    private static final String[] binaryOps = { "||", "&&", "|", "^", "&", "==", "!=", "<", ">", "<=", ">=",
                                                "<<", ">>", ">>>", "+", "-", "*", "/", "%" };

    private static int binaryTag(String op) {
        // Each operator's tag is Tree.OR plus its index in binaryOps, so "||" gives Tree.OR and
        // "&&" gives Tree.OR + 1; the order of binaryOps is the tag order the code takes for
        // granted.
        return Tree.OR + java.util.Arrays.asList(binaryOps).indexOf(op);
    }

    private Tree expr(Expression e) {
        if (e == null)
            return null;
        if (e instanceof org.eclipse.jdt.core.dom.Name)
            return name((org.eclipse.jdt.core.dom.Name) e);
        if (e instanceof NumberLiteral || e instanceof StringLiteral || e instanceof CharacterLiteral
            || e instanceof BooleanLiteral || e instanceof NullLiteral)
            return at(new Tree.Literal(e.resolveConstantExpressionValue()), e);
        if (e instanceof ParenthesizedExpression)
            return at(new Tree.Parens(expr(((ParenthesizedExpression) e).getExpression())), e);
        if (e instanceof Assignment) {
            Assignment a = (Assignment) e;
            String op = a.getOperator().toString();
            Tree lhs = expr(a.getLeftHandSide()), rhs = expr(a.getRightHandSide());
            Tree t = op.equals("=") ? new Tree.Assign(lhs, rhs)
                : new Tree.Assignop(binaryTag(op.substring(0, op.length() - 1)) + Tree.ASGOFFSET, lhs, rhs);
            // Assignments are placed at their operator, the first one after the left-hand side.
            return at(t, token(op, end(a.getLeftHandSide())));
        }
        if (e instanceof InfixExpression) {
            InfixExpression in = (InfixExpression) e;
            String op = in.getOperator().toString();
            Tree t = at(new Tree.Binary(binaryTag(op), expr(in.getLeftOperand()), expr(in.getRightOperand())),
                        token(op, end(in.getLeftOperand())));
            // Eclipse keeps a chain of the same operator as one node with extra operands; the loop
            // folds it to the left, so a + b + c becomes Binary(+, Binary(+, a, b), c), each
            // Binary placed at the operator after its left part.
            Expression prev = in.getRightOperand();
            for (Iterator i = in.extendedOperands().iterator(); i.hasNext();) {
                Expression next = (Expression) i.next();
                t = at(new Tree.Binary(binaryTag(op), t, expr(next)), token(op, end(prev)));
                prev = next;
            }
            return t;
        }
        if (e instanceof PrefixExpression) {
            PrefixExpression p = (PrefixExpression) e;
            String[] ops = { "+", "-", "!", "~", "++", "--" };
            // The tag is Tree.POS plus the operator's index in ops, so "-" gives Tree.POS + 1 and
            // "--" gives Tree.POS + 5.
            int tag = Tree.POS + java.util.Arrays.asList(ops).indexOf(p.getOperator().toString());
            return at(new Tree.Unary(tag, expr(p.getOperand())), e);
        }
        if (e instanceof PostfixExpression) {
            PostfixExpression p = (PostfixExpression) e;
            String op = p.getOperator().toString();
            return at(new Tree.Unary(op.equals("++") ? Tree.POSTINC : Tree.POSTDEC, expr(p.getOperand())),
                      token(op, end(p.getOperand())));
        }
        if (e instanceof ConditionalExpression) {
            ConditionalExpression c = (ConditionalExpression) e;
            return at(new Tree.Conditional(expr(c.getExpression()), expr(c.getThenExpression()), expr(c.getElseExpression())),
                      token("?", end(c.getExpression())));
        }
        if (e instanceof InstanceofExpression) {
            InstanceofExpression i = (InstanceofExpression) e;
            return at(new Tree.TypeTest(expr(i.getLeftOperand()), type(i.getRightOperand())),
                      token("instanceof", end(i.getLeftOperand())));
        }
        if (e instanceof CastExpression) {
            CastExpression c = (CastExpression) e;
            return at(new Tree.TypeCast(type(c.getType()), expr(c.getExpression())), e);
        }
        if (e instanceof ArrayAccess) {
            ArrayAccess a = (ArrayAccess) e;
            return at(new Tree.Indexed(expr(a.getArray()), expr(a.getIndex())), token("[", end(a.getArray())));
        }
        if (e instanceof ArrayCreation) {
            ArrayCreation a = (ArrayCreation) e;
            ArrayType at = a.getType();
            Tree elemtype = type(at.getElementType());
            // The dimensions of the array type beyond the sized ones, less one when there is an
            // initializer, are folded into the element type. For new int[3][] that is 2 - 1 - 0 =
            // 1, so the element type becomes int[] and one size expression remains.
            int extra = at.getDimensions() - a.dimensions().size() - (a.getInitializer() == null ? 0 : 1);
            for (int i = at.getDimensions() - extra; i < at.getDimensions(); i++)
                elemtype = at(new Tree.TypeArray(elemtype), (ASTNode) at.dimensions().get(i));
            List elems = a.getInitializer() == null ? null : exprs(a.getInitializer().expressions());
            return at(new Tree.NewArray(elemtype, exprs(a.dimensions()), elems), e);
        }
        if (e instanceof ArrayInitializer)
            return at(new Tree.NewArray(null, Tree.emptyList, exprs(((ArrayInitializer) e).expressions())), e);
        if (e instanceof ClassInstanceCreation) {
            ClassInstanceCreation c = (ClassInstanceCreation) e;
            Tree.NewClass nc = new Tree.NewClass(expr(c.getExpression()), type(c.getType()), exprs(c.arguments()),
                                                 c.getAnonymousClassDeclaration() == null ? null
                                                 : anonymous(c.getAnonymousClassDeclaration()), null);
            nc.binding = c.resolveConstructorBinding();
            // With an outer instance, as in outer.new Inner(), the creation is placed at the new
            // after that expression; otherwise it is placed at its start.
            return at(nc, c.getExpression() == null ? e.getStartPosition() : token("new", end(c.getExpression())));
        }
        if (e instanceof FieldAccess) {
            FieldAccess f = (FieldAccess) e;
            return select(expr(f.getExpression()), f.getName());
        }
        if (e instanceof SuperFieldAccess) {
            SuperFieldAccess f = (SuperFieldAccess) e;
            return select(self("super", f.getQualifier(), e.getStartPosition()), f.getName());
        }
        if (e instanceof ThisExpression)
            return self("this", ((ThisExpression) e).getQualifier(), e.getStartPosition());
        if (e instanceof MethodInvocation) {
            MethodInvocation m = (MethodInvocation) e;
            // An unqualified call gets an Ident for its method name, a qualified one a Select on
            // the converted receiver. Either way the Apply is placed at the "(" after the name.
            Tree meth = m.getExpression() == null ? ident(m.getName()) : select(expr(m.getExpression()), m.getName());
            return at(new Tree.Apply(meth, exprs(m.arguments())), token("(", end(m.getName())));
        }
        if (e instanceof SuperMethodInvocation) {
            SuperMethodInvocation m = (SuperMethodInvocation) e;
            Tree meth = select(self("super", m.getQualifier(), e.getStartPosition()), m.getName());
            return at(new Tree.Apply(meth, exprs(m.arguments())), token("(", end(m.getName())));
        }
        if (e instanceof TypeLiteral) {
            TypeLiteral t = (TypeLiteral) e;
            // A class literal such as String.class becomes a Select of "class" on the type, placed
            // at the word class.
            return at(new Tree.Select(type(t.getType()), names.fromString("class"), null), token("class", end(t.getType())));
        }
        unsupported(e, "this expression");
        return null;
    }
}
