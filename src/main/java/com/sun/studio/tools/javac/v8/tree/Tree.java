/*
 * Defines one node class per kind of Java construct, each holding its child trees, Lists of trees,
 * names, flags or tags in public fields that its constructor copies straight from its arguments.
 * Every node also inherits a position, a type and a binding, which no constructor here sets. A
 * pass over the tree subclasses Visitor, and calling accept on any node runs the visit method
 * named after that node's exact class. Operator nodes record their operation as one of the int
 * tags declared here. List-valued children use the compiler's own List, and emptyList is the
 * shared empty one.
 */
package com.sun.studio.tools.javac.v8.tree;

import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.Name;

/**
 * The syntax trees of Java source. Each tree made from source has the position of one of its
 * tokens (see util.Position); trees made by TreeMaker have position 0. Attribution fills in the
 * symbols and types.
 */
public abstract class Tree {
    /**
     * One shared empty list: its tail is null, so nonEmpty() on it is false and any loop over a
     * list stops on reaching it. prepend leaves it unchanged and builds a new cell in front, so
     * this one instance can end any number of lists.
     */
    public static final List emptyList = new List();

    /** Tags of unary operators. */
    public static final int POS = 41, NEG = 42, NOT = 43, COMPL = 44,
        PREINC = 45, PREDEC = 46, POSTINC = 47, POSTDEC = 48;
    /** Tags of binary operators; an assignment operator's tag is its operator's plus ASGOFFSET. */
    public static final int OR = 49, AND = 50, BITOR = 51, BITXOR = 52, BITAND = 53, EQ = 54, NE = 55,
        LT = 56, GT = 57, LE = 58, GE = 59, SL = 60, SR = 61, USR = 62, PLUS = 63, MINUS = 64,
        MUL = 65, DIV = 66, MOD = 67, ASGOFFSET = 20;

    /**
     * No constructor in this file assigns pos, type or binding, so a new node has pos 0 and a null
     * type and binding until something outside the constructor stores them.
     */
    public int pos;
    public Type type;
    /** What the compiler resolved this tree to, for attribution to turn into a symbol. */
    public Object binding;

    /**
     * Each concrete subclass calls exactly the Visitor method named after its own class and passes
     * itself, so a pass gets the node's static type without casts or instanceof checks. A new tree
     * kind therefore needs both a subclass here and a matching visit method in Visitor.
     */
    public abstract void accept(Visitor v);

    /**
     * pid, defs and sourcefile are stored as passed; defs is kept by reference and not copied, so
     * later changes to that list show through this node.
     */
    public static class TopLevel extends Tree {
        public Tree pid;
        public List defs;
        public Name sourcefile;

        public TopLevel(Tree pid, List defs, Name sourcefile) {
            this.pid = pid;
            this.defs = defs;
            this.sourcefile = sourcefile;
        }

        public void accept(Visitor v) {
            v.visitTopLevel(this);
        }
    }

    /**
     * endPos is a second position stored beside the inherited pos. It is spelled differently from
     * Block's endpos, so the two fields are easy to confuse.
     */
    public static class Import extends Tree {
        public Tree qualid;
        public int endPos;

        public Import(Tree qualid, int endPos) {
            this.qualid = qualid;
            this.endPos = endPos;
        }

        public void accept(Visitor v) {
            v.visitImport(this);
        }
    }

    /**
     * flags is a long taken as given, and typarams, implementing and defs are Lists while
     * extending is a single Tree. sym is stored exactly as passed.
     */
    public static class ClassDef extends Tree {
        public long flags;
        public Name name;
        public List typarams;
        public Tree extending;
        public List implementing;
        public List defs;
        public Symbol.ClassSymbol sym;

        public ClassDef(long flags, Name name, List typarams, Tree extending, List implementing, List defs, Symbol.ClassSymbol sym) {
            this.flags = flags;
            this.name = name;
            this.typarams = typarams;
            this.extending = extending;
            this.implementing = implementing;
            this.defs = defs;
            this.sym = sym;
        }

        public void accept(Visitor v) {
            v.visitClassDef(this);
        }
    }

    /**
     * The constructor takes nine arguments in a fixed order, three of them Lists, so swapping two
     * lists still compiles. TreeMaker.MethodDef passes null for both constructorName and sym, so
     * code reading a MethodDef must allow either to be null.
     */
    public static class MethodDef extends Tree {
        public long flags;
        public Name name;
        public Tree restype;
        public List typarams;
        public List params;
        public List thrown;
        public Block body;
        public String constructorName;
        public Symbol.MethodSymbol sym;

        public MethodDef(long flags, Name name, Tree restype, List typarams, List params, List thrown, Block body, String constructorName, Symbol.MethodSymbol sym) {
            this.flags = flags;
            this.name = name;
            this.restype = restype;
            this.typarams = typarams;
            this.params = params;
            this.thrown = thrown;
            this.body = body;
            this.constructorName = constructorName;
            this.sym = sym;
        }

        public void accept(Visitor v) {
            v.visitMethodDef(this);
        }
    }

    /**
     * Catch.param reuses this class for a catch clause's parameter, so a VarDef can turn up inside
     * a Catch as well as where declarations sit.
     */
    public static class VarDef extends Tree {
        public long flags;
        public Name name;
        public Tree vartype;
        public Tree init;
        public Symbol.VarSymbol sym;

        public VarDef(long flags, Name name, Tree vartype, Tree init, Symbol.VarSymbol sym) {
            this.flags = flags;
            this.name = name;
            this.vartype = vartype;
            this.init = init;
            this.sym = sym;
        }

        public void accept(Visitor v) {
            v.visitVarDef(this);
        }
    }

    /**
     * Has no fields of its own; it only dispatches to visitSkip.
     */
    public static class Skip extends Tree {


        public Skip() {
        }

        public void accept(Visitor v) {
            v.visitSkip(this);
        }
    }

    /**
     * endpos is the one position a Block constructor takes; TreeMaker.Block always passes 0 for
     * it.
     */
    public static class Block extends Tree {
        public long flags;
        public List stats;
        public int endpos;

        public Block(long flags, List stats, int endpos) {
            this.flags = flags;
            this.stats = stats;
            this.endpos = endpos;
        }

        public void accept(Visitor v) {
            v.visitBlock(this);
        }
    }

    /**
     * The constructor takes body and then cond, the reverse of WhileLoop. Both are plain Trees, so
     * a call with the two swapped still compiles.
     */
    public static class DoLoop extends Tree {
        public Tree body;
        public Tree cond;

        public DoLoop(Tree body, Tree cond) {
            this.body = body;
            this.cond = cond;
        }

        public void accept(Visitor v) {
            v.visitDoLoop(this);
        }
    }

    public static class WhileLoop extends Tree {
        public Tree cond;
        public Tree body;

        public WhileLoop(Tree cond, Tree body) {
            this.cond = cond;
            this.body = body;
        }

        public void accept(Visitor v) {
            v.visitWhileLoop(this);
        }
    }

    /**
     * init and step are Lists, so each of those slots may hold several trees, while cond is a
     * single Tree.
     */
    public static class ForLoop extends Tree {
        public List init;
        public Tree cond;
        public List step;
        public Tree body;

        public ForLoop(List init, Tree cond, List step, Tree body) {
            this.init = init;
            this.cond = cond;
            this.step = step;
            this.body = body;
        }

        public void accept(Visitor v) {
            v.visitForLoop(this);
        }
    }

    public static class Labelled extends Tree {
        public Name label;
        public Tree body;

        public Labelled(Name label, Tree body) {
            this.label = label;
            this.body = body;
        }

        public void accept(Visitor v) {
            v.visitLabelled(this);
        }
    }

    /**
     * Case has its own accept method, so a visitor reaches each clause only if its visitSwitch
     * walks cases itself.
     */
    public static class Switch extends Tree {
        public Tree selector;
        public List cases;

        public Switch(Tree selector, List cases) {
            this.selector = selector;
            this.cases = cases;
        }

        public void accept(Visitor v) {
            v.visitSwitch(this);
        }
    }

    public static class Case extends Tree {
        public Tree pat;
        public List stats;

        public Case(Tree pat, List stats) {
            this.pat = pat;
            this.stats = stats;
        }

        public void accept(Visitor v) {
            v.visitCase(this);
        }
    }

    /**
     * body is typed Block rather than Tree, so only a Block can be stored there.
     */
    public static class Synchronized extends Tree {
        public Tree lock;
        public Block body;

        public Synchronized(Tree lock, Block body) {
            this.lock = lock;
            this.body = body;
        }

        public void accept(Visitor v) {
            v.visitSynchronized(this);
        }
    }

    /**
     * body and finalizer are typed Block, and catchers is a List whose Catch nodes each carry a
     * VarDef parameter.
     */
    public static class Try extends Tree {
        public Block body;
        public List catchers;
        public Block finalizer;

        public Try(Block body, List catchers, Block finalizer) {
            this.body = body;
            this.catchers = catchers;
            this.finalizer = finalizer;
        }

        public void accept(Visitor v) {
            v.visitTry(this);
        }
    }

    public static class Catch extends Tree {
        public VarDef param;
        public Block body;

        public Catch(VarDef param, Block body) {
            this.param = param;
            this.body = body;
        }

        public void accept(Visitor v) {
            v.visitCatch(this);
        }
    }

    /**
     * Has the same three-child shape as If but is a separate class that dispatches to
     * visitConditional. A pass must therefore handle both classes to cover every two-way choice.
     */
    public static class Conditional extends Tree {
        public Tree cond;
        public Tree truepart;
        public Tree falsepart;

        public Conditional(Tree cond, Tree truepart, Tree falsepart) {
            this.cond = cond;
            this.truepart = truepart;
            this.falsepart = falsepart;
        }

        public void accept(Visitor v) {
            v.visitConditional(this);
        }
    }

    public static class If extends Tree {
        public Tree cond;
        public Tree thenpart;
        public Tree elsepart;

        public If(Tree cond, Tree thenpart, Tree elsepart) {
            this.cond = cond;
            this.thenpart = thenpart;
            this.elsepart = elsepart;
        }

        public void accept(Visitor v) {
            v.visitIf(this);
        }
    }

    public static class Exec extends Tree {
        public Tree expr;

        public Exec(Tree expr) {
            this.expr = expr;
        }

        public void accept(Visitor v) {
            v.visitExec(this);
        }
    }

    /**
     * label and target are separate slots that are both set by the constructor; nothing here ties
     * one to the other. Continue has the same layout.
     */
    public static class Break extends Tree {
        public Name label;
        public Tree target;

        public Break(Name label, Tree target) {
            this.label = label;
            this.target = target;
        }

        public void accept(Visitor v) {
            v.visitBreak(this);
        }
    }

    public static class Continue extends Tree {
        public Name label;
        public Tree target;

        public Continue(Name label, Tree target) {
            this.label = label;
            this.target = target;
        }

        public void accept(Visitor v) {
            v.visitContinue(this);
        }
    }

    public static class Return extends Tree {
        public Tree expr;

        public Return(Tree expr) {
            this.expr = expr;
        }

        public void accept(Visitor v) {
            v.visitReturn(this);
        }
    }

    public static class Throw extends Tree {
        public Tree expr;

        public Throw(Tree expr) {
            this.expr = expr;
        }

        public void accept(Visitor v) {
            v.visitThrow(this);
        }
    }

    public static class Assert extends Tree {
        public Tree cond;
        public Tree detail;

        public Assert(Tree cond, Tree detail) {
            this.cond = cond;
            this.detail = detail;
        }

        public void accept(Visitor v) {
            v.visitAssert(this);
        }
    }

    public static class Apply extends Tree {
        public Tree meth;
        public List args;

        public Apply(Tree meth, List args) {
            this.meth = meth;
            this.args = args;
        }

        public void accept(Visitor v) {
            v.visitApply(this);
        }
    }

    /**
     * def is typed ClassDef, while constructor is a general Symbol rather than a MethodSymbol.
     */
    public static class NewClass extends Tree {
        public Tree encl;
        public Tree clazz;
        public List args;
        public ClassDef def;
        public Symbol constructor;

        public NewClass(Tree encl, Tree clazz, List args, ClassDef def, Symbol constructor) {
            this.encl = encl;
            this.clazz = clazz;
            this.args = args;
            this.def = def;
            this.constructor = constructor;
        }

        public void accept(Visitor v) {
            v.visitNewClass(this);
        }
    }

    /**
     * dims and elems are both Lists, so which list a caller passes first is checked only by their
     * order in the constructor.
     */
    public static class NewArray extends Tree {
        public Tree elemtype;
        public List dims;
        public List elems;

        public NewArray(Tree elemtype, List dims, List elems) {
            this.elemtype = elemtype;
            this.dims = dims;
            this.elems = elems;
        }

        public void accept(Visitor v) {
            v.visitNewArray(this);
        }
    }

    /**
     * Parentheses are kept as a node of their own, so a pass that ignores them must still step
     * through visitParens to reach expr.
     */
    public static class Parens extends Tree {
        public Tree expr;

        public Parens(Tree expr) {
            this.expr = expr;
        }

        public void accept(Visitor v) {
            v.visitParens(this);
        }
    }

    public static class Assign extends Tree {
        public Tree lhs;
        public Tree rhs;

        public Assign(Tree lhs, Tree rhs) {
            this.lhs = lhs;
            this.rhs = rhs;
        }

        public void accept(Visitor v) {
            v.visitAssign(this);
        }
    }

    /**
     * tag holds an assignment tag, that is, an operator tag plus ASGOFFSET; for -= it is MINUS 64
     * + 20 = 84.
     */
    public static class Assignop extends Tree {
        public int tag;
        public Tree lhs;
        public Tree rhs;

        public Assignop(int tag, Tree lhs, Tree rhs) {
            this.tag = tag;
            this.lhs = lhs;
            this.rhs = rhs;
        }

        public void accept(Visitor v) {
            v.visitAssignop(this);
        }
    }

    /**
     * tag is expected to lie among the unary tags 41 to 48 declared above; the constructor does
     * not check it.
     */
    public static class Unary extends Tree {
        public int tag;
        public Tree arg;

        public Unary(int tag, Tree arg) {
            this.tag = tag;
            this.arg = arg;
        }

        public void accept(Visitor v) {
            v.visitUnary(this);
        }
    }

    /**
     * tag is expected to lie among the binary tags 49 to 67 declared above; the constructor does
     * not check it.
     */
    public static class Binary extends Tree {
        public int tag;
        public Tree lhs;
        public Tree rhs;

        public Binary(int tag, Tree lhs, Tree rhs) {
            this.tag = tag;
            this.lhs = lhs;
            this.rhs = rhs;
        }

        public void accept(Visitor v) {
            v.visitBinary(this);
        }
    }

    /**
     * The constructor takes clazz and then expr, while TypeTest takes expr and then clazz. Both
     * are plain Trees, so mixing up the order compiles.
     */
    public static class TypeCast extends Tree {
        public Tree clazz;
        public Tree expr;

        public TypeCast(Tree clazz, Tree expr) {
            this.clazz = clazz;
            this.expr = expr;
        }

        public void accept(Visitor v) {
            v.visitTypeCast(this);
        }
    }

    public static class TypeTest extends Tree {
        public Tree expr;
        public Tree clazz;

        public TypeTest(Tree expr, Tree clazz) {
            this.expr = expr;
            this.clazz = clazz;
        }

        public void accept(Visitor v) {
            v.visitTypeTest(this);
        }
    }

    public static class Indexed extends Tree {
        public Tree indexed;
        public Tree index;

        public Indexed(Tree indexed, Tree index) {
            this.indexed = indexed;
            this.index = index;
        }

        public void accept(Visitor v) {
            v.visitIndexed(this);
        }
    }

    /**
     * Select pairs a selected tree with a name, while Ident holds a name alone. Each keeps a
     * Symbol slot that is separate from the inherited binding.
     */
    public static class Select extends Tree {
        public Tree selected;
        public Name name;
        public Symbol sym;

        public Select(Tree selected, Name name, Symbol sym) {
            this.selected = selected;
            this.name = name;
            this.sym = sym;
        }

        public void accept(Visitor v) {
            v.visitSelect(this);
        }
    }

    public static class Ident extends Tree {
        public Name name;
        public Symbol sym;

        public Ident(Name name, Symbol sym) {
            this.name = name;
            this.sym = sym;
        }

        public void accept(Visitor v) {
            v.visitIdent(this);
        }
    }

    /**
     * value may be any Object; nothing here checks its class.
     */
    public static class Literal extends Tree {
        public Object value;

        public Literal(Object value) {
            this.value = value;
        }

        public void accept(Visitor v) {
            v.visitLiteral(this);
        }
    }

    /**
     * typetag is a bare int with no check on its value.
     */
    public static class TypeIdent extends Tree {
        public int typetag;

        public TypeIdent(int typetag) {
            this.typetag = typetag;
        }

        public void accept(Visitor v) {
            v.visitTypeIdent(this);
        }
    }

    public static class TypeArray extends Tree {
        public Tree elemtype;

        public TypeArray(Tree elemtype) {
            this.elemtype = elemtype;
        }

        public void accept(Visitor v) {
            v.visitTypeArray(this);
        }
    }

    /** A visit method per tree class; each does nothing unless overridden. */
    public static abstract class Visitor {
        /**
         * These defaults do not descend into children. A pass that needs a whole subtree must call
         * accept on each child field and walk each List itself, for example a TopLevel's defs.
         */
        public void visitTopLevel(TopLevel that) {
        }

        public void visitImport(Import that) {
        }

        public void visitClassDef(ClassDef that) {
        }

        public void visitMethodDef(MethodDef that) {
        }

        public void visitVarDef(VarDef that) {
        }

        public void visitSkip(Skip that) {
        }

        public void visitBlock(Block that) {
        }

        public void visitDoLoop(DoLoop that) {
        }

        public void visitWhileLoop(WhileLoop that) {
        }

        public void visitForLoop(ForLoop that) {
        }

        public void visitLabelled(Labelled that) {
        }

        public void visitSwitch(Switch that) {
        }

        public void visitCase(Case that) {
        }

        public void visitSynchronized(Synchronized that) {
        }

        public void visitTry(Try that) {
        }

        public void visitCatch(Catch that) {
        }

        public void visitConditional(Conditional that) {
        }

        public void visitIf(If that) {
        }

        public void visitExec(Exec that) {
        }

        public void visitBreak(Break that) {
        }

        public void visitContinue(Continue that) {
        }

        public void visitReturn(Return that) {
        }

        public void visitThrow(Throw that) {
        }

        public void visitAssert(Assert that) {
        }

        public void visitApply(Apply that) {
        }

        public void visitNewClass(NewClass that) {
        }

        public void visitNewArray(NewArray that) {
        }

        public void visitParens(Parens that) {
        }

        public void visitAssign(Assign that) {
        }

        public void visitAssignop(Assignop that) {
        }

        public void visitUnary(Unary that) {
        }

        public void visitBinary(Binary that) {
        }

        public void visitTypeCast(TypeCast that) {
        }

        public void visitTypeTest(TypeTest that) {
        }

        public void visitIndexed(Indexed that) {
        }

        public void visitSelect(Select that) {
        }

        public void visitIdent(Ident that) {
        }

        public void visitLiteral(Literal that) {
        }

        public void visitTypeIdent(TypeIdent that) {
        }

        public void visitTypeArray(TypeArray that) {
        }
    }
}
