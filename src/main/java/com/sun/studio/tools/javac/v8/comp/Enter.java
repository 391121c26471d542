package com.sun.studio.tools.javac.v8.comp;

import com.sun.forte4j.refactor.DefaultVisitor;
import com.sun.forte4j.refactor.ProgressMonitor;
import com.sun.studio.tools.javac.v8.JavaCompiler;
import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Symtab;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * Enters the classes of parsed compilation units: each class declared gets its symbol and Env,
 * its methods and fields theirs (and the names of its package and imports), and each top-level class is queued on todo, marked not yet
 * attributed.
 */
public class Enter {
    private static final Context.Key enterKey = new Context.Key();

    public static Enter instance(Context context) {
        Enter instance = (Enter) context.get(enterKey);
        if (instance == null)
            context.put(enterKey, instance = new Enter(context));
        return instance;
    }

    /** The Env of each class entered, by its symbol. */
    public HashMap classEnvs = new HashMap();
    /** The Envs of the top-level classes still to attribute. */
    public final ListBuffer todo = new ListBuffer();

    private final Symtab syms;
    private final IdentityHashMap entered = new IdentityHashMap();
    private ProgressMonitor monitor;
    /** The compiler that parses the source files of classes found on the source path. */
    public JavaCompiler compiler;
    private final HashSet loaded = new HashSet();

    private Enter(Context context) {
        syms = Symtab.instance(context);
    }

    public void setProgressMonitor(ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public void main(List trees) {
        for (List l = trees; l.nonEmpty(); l = l.tail) {
            final Tree.TopLevel top = (Tree.TopLevel) l.head;
            if (top == null || entered.put(top, top) != null)
                continue;
            if (monitor != null)
                monitor.fireProgressListenerStep();
            new DefaultVisitor() {
                public void visitClassDef(Tree.ClassDef cd) {
                    if (cd.binding != null) {
                        Symbol.ClassSymbol c = cd.sym = syms.classFor((ITypeBinding) cd.binding);
                        c.sourcefile = top.sourcefile;
                        Env env = new Env(cd, cd);
                        classEnvs.put(c, env);
                        if (top.defs.contains(cd)) {
                            c.flags_field |= Flags.UNATTRIBUTED;
                            todo.append(env);
                        }
                    }
                    for (List d = cd.defs; d.nonEmpty(); d = d.tail) {
                        if (d.head instanceof Tree.VarDef && ((Tree.VarDef) d.head).binding != null) {
                            Tree.VarDef field = (Tree.VarDef) d.head;
                            field.sym = syms.varFor((IVariableBinding) field.binding, null);
                            field.type = field.sym.type;
                        }
                    }
                    super.visitClassDef(cd);
                }

                public void visitTopLevel(Tree.TopLevel tree) {
                    attribName(tree.pid);
                    super.visitTopLevel(tree);
                }

                public void visitImport(Tree.Import tree) {
                    attribName(tree.qualid);
                }

                public void visitMethodDef(Tree.MethodDef md) {
                    if (md.binding != null) {
                        md.sym = syms.methodFor((IMethodBinding) md.binding);
                        md.type = md.sym.type;
                    }
                    super.visitMethodDef(md);
                }
            }.process(top);
        }
    }

    /**
     * Parses and enters the source file of the top-level class around sym, if that class was
     * found on the source path and is not entered yet.
     */
    public void complete(Symbol sym) {
        while (sym != null && !(sym.owner instanceof Symbol.PackageSymbol))
            sym = sym.owner;
        if (!(sym instanceof Symbol.ClassSymbol) || compiler == null)
            return;
        Symbol.ClassSymbol c = (Symbol.ClassSymbol) sym;
        if (c.sourcefile != null && !classEnvs.containsKey(c) && loaded.add(c.sourcefile))
            main(new List(compiler.parse(c.sourcefile.toString()), new List()));
    }

    /** Gives the parts of a package or import name their symbols. */
    private void attribName(Tree name) {
        for (; name instanceof Tree.Select; name = ((Tree.Select) name).selected)
            if (name.binding != null)
                ((Tree.Select) name).sym = syms.symbolFor((IBinding) name.binding, null);
        if (name != null && name.binding != null)
            ((Tree.Ident) name).sym = syms.symbolFor((IBinding) name.binding, null);
    }
}
