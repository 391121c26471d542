package com.sun.studio.tools.javac.v8.comp;

import com.sun.forte4j.refactor.DefaultVisitor;
import com.sun.forte4j.refactor.ProgressMonitor;
import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Symtab;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;

import java.util.HashMap;
import java.util.IdentityHashMap;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Enters the classes of parsed compilation units: each class declared gets its symbol and Env,
 * and each top-level class is queued on todo, marked not yet attributed.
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
                    super.visitClassDef(cd);
                }
            }.process(top);
        }
    }
}
