/*
 * Maps Eclipse DOM bindings to this compiler's symbols and types, with one Symtab per Context.
 * Symbols live in one map under keys prefixed P (package), C (class, by binary name), V (type
 * variable), M (method) and F (variable), so each declaration yields one object. A class can also
 * be entered by name from the -sourcepath and -classpath options when a package scope is searched;
 * it gets its binding later from classFor. Once a class has a binding, its first members() call
 * comes back here through complete, which enters its nested types, fields and methods.
 */
package com.sun.studio.tools.javac.v8.code;

import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Name;
import com.sun.studio.tools.javac.v8.util.Options;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * The symbols and types of a context. Each symbol is made once, keyed by the declaration it
 * stands for (a class by its binary name, other declarations by their binding key), so that the
 * same declaration seen from any file is the same object.
 */
public class Symtab implements Flags, Kinds, TypeTags {
    private static final Context.Key symtabKey = new Context.Key();

    /**
     * One Symtab per context, made on first request and shared afterwards.
     */
    public static Symtab instance(Context context) {
        Symtab instance = (Symtab) context.get(symtabKey);
        if (instance == null)
            context.put(symtabKey, instance = new Symtab(context));
        return instance;
    }

    public final Type voidType;
    private final Type[] primitives;
    /** The class that owns method types. */
    public final Symbol.ClassSymbol methodClass;
    private final Symbol.ClassSymbol arrayClass;

    private final Name.Table names;
    private final Options options;
    private final HashMap symbols = new HashMap();
    private final HashMap arrays = new HashMap();
    private final HashMap archives = new HashMap();

    private Symtab(Context context) {
        names = Name.Table.instance(context);
        options = Options.instance(context);
        String[] primitiveNames = { "byte", "char", "short", "int", "long", "float", "double", "boolean", "void" };
        // Indexed by type tag, from BYTE (1) to VOID (9), so slot 0 stays empty and
        // primitiveNames[tag - 1] names each tag.
        primitives = new Type[primitiveNames.length + 1];
        for (int tag = BYTE; tag <= VOID; tag++) {
            Symbol s = new Symbol(TYP, PUBLIC, names.fromString(primitiveNames[tag - 1]), null, null);
            primitives[tag] = s.type = new Type(tag, s);
        }
        voidType = primitives[VOID];
        // Shared owners for every method type and every array type; with no owner and no completer
        // they never complete.
        methodClass = new Symbol.ClassSymbol(PUBLIC, names.fromString("Method"), names.fromString("Method"), null, null);
        arrayClass = new Symbol.ClassSymbol(PUBLIC, names.fromString("Array"), names.fromString("Array"), null, null);
    }

    /**
     * Caches by element Type object: since equal element types are the same object, asking for
     * int[] twice gives one ArrayType, and int[][] is cached under the int[] object.
     */
    public Type arrayOf(Type elemtype) {
        Type t = (Type) arrays.get(elemtype);
        if (t == null)
            arrays.put(elemtype, t = new Type.ArrayType(elemtype, arrayClass));
        return t;
    }

    public Symbol.PackageSymbol enterPackage(String fullname) {
        Symbol.PackageSymbol p = (Symbol.PackageSymbol) symbols.get("P" + fullname);
        if (p == null) {
            // The simple name is the text after the last dot, so "java.util" gives "util"; for the
            // empty default package lastIndexOf returns -1 and the name is "" as well.
            p = new Symbol.PackageSymbol(names.fromString(fullname.substring(fullname.lastIndexOf('.') + 1)),
                                         names.fromString(fullname));
            final Symbol.PackageSymbol pkg = p;
            // The package scope looks classes up on demand. When no entry of the name exists (the
            // returned end entry has a null scope), findClass may enter the class into this very
            // scope, and the second lookup then finds it.
            p.members_field = new Scope(p) {
                public Entry lookup(Name name) {
                    Entry e = super.lookup(name);
                    if (e.scope == null) {
                        Symbol c = findClass(pkg, name.toString());
                        if (c != null)
                            e = super.lookup(name);
                    }
                    return e;
                }
            };
            symbols.put("P" + fullname, p);
        }
        return p;
    }

    /**
     * The class of a binary name (such as p.A$B), made without members if it is new; owner is
     * the package or class it is declared in.
     */
    public Symbol.ClassSymbol enterClass(String flatname, String simpleName, String fullname, Symbol owner) {
        Symbol.ClassSymbol c = (Symbol.ClassSymbol) symbols.get("C" + flatname);
        if (c == null) {
            c = new Symbol.ClassSymbol(0, names.fromString(simpleName), names.fromString(fullname), owner, this);
            symbols.put("C" + flatname, c);
            // The source file is sought only for the top-level class, since nested classes share
            // its file. For p.A$B the code looks for p/A.java on -sourcepath, and only when that
            // fails for p/A$B.class on -classpath.
            String top = flatname.indexOf('$') < 0 ? flatname : flatname.substring(0, flatname.indexOf('$'));
            c.sourcefile = find(top.replace('.', '/') + ".java", "-sourcepath");
            if (c.sourcefile == null)
                c.classfile = find(flatname.replace('.', '/') + ".class", "-classpath");
            // The class goes straight into the owner's members_field rather than through
            // members(), so entering it never triggers the owner's completion.
            if (owner instanceof Symbol.ClassSymbol)
                ((Symbol.ClassSymbol) owner).members_field.enter(c);
            else if (owner instanceof Symbol.PackageSymbol)
                ((Symbol.PackageSymbol) owner).members_field.enter(c);
        }
        return c;
    }

    /** The class of that name in the package, if the source or class path or the JDK holds it. */
    Symbol.ClassSymbol findClass(Symbol.PackageSymbol p, String name) {
        String pkg = p.fullname.toString();
        // In the default package the flat name is the bare name.
        String flat = pkg.length() == 0 ? name : pkg + "." + name;
        String path = flat.replace('.', '/');
        // A class is entered only when it is already known, or is found as source, as a class
        // file, or as a resource of the system class loader, which covers the JDK's own classes.
        // Otherwise null tells the package scope there is no such class.
        if (symbols.get("C" + flat) == null && find(path + ".java", "-sourcepath") == null
            && find(path + ".class", "-classpath") == null
            && ClassLoader.getSystemResource(path + ".class") == null)
            return null;
        return enterClass(flat, name, flat, p);
    }

    /** The file of that relative path in the first folder or archive of the path option holding it. */
    private Name find(String relative, String pathOption) {
        String path = (String) options.get(pathOption);
        if (path == null)
            return null;
        // Empty entries, as from a doubled separator, are skipped; an entry that cannot be read is
        // skipped in the catch below.
        String[] entries = path.split(File.pathSeparator);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].length() == 0)
                continue;
            File entry = new File(entries[i]);
            try {
                if (entry.isDirectory()) {
                    File f = new File(entry, relative);
                    if (f.isFile())
                        return names.fromString(f.getCanonicalPath());
                } else if (entry.isFile() && archiveEntries(entry).contains(relative)) {
                    // A hit inside an archive is named by the archive's canonical path, then "!/",
                    // then the relative path, such as lib.jar!/p/A.class.
                    return names.fromString(entry.getCanonicalPath() + "!/" + relative);
                }
            } catch (IOException e) {
                // not a readable entry: go on with the next
            }
        }
        return null;
    }

    /** The entry names of an archive on a path, read once. */
    private java.util.Set archiveEntries(File archive) throws IOException {
        // Each archive's entry names are read once and kept by File for later searches.
        java.util.Set entries = (java.util.Set) archives.get(archive);
        if (entries == null) {
            entries = new java.util.HashSet();
            ZipFile zip = new ZipFile(archive);
            try {
                for (java.util.Enumeration e = zip.entries(); e.hasMoreElements();)
                    entries.add(((java.util.zip.ZipEntry) e.nextElement()).getName());
            } finally {
                zip.close();
            }
            archives.put(archive, entries);
        }
        return entries;
    }

    /** The symbol of a binding: a package, class, type variable, method or variable. */
    public Symbol symbolFor(IBinding b, Symbol localOwner) {
        if (b instanceof IPackageBinding)
            return enterPackage(((IPackageBinding) b).getName());
        if (b instanceof ITypeBinding) {
            ITypeBinding t = (ITypeBinding) b;
            if (t.isTypeVariable()) {
                // A type variable becomes a plain TYP symbol whose type is that of its erasure; it
                // is keyed by its binding key so each variable is made once.
                Symbol s = (Symbol) symbols.get("V" + t.getKey());
                if (s == null)
                    symbols.put("V" + t.getKey(), s = new Symbol(TYP, 0, names.fromString(t.getName()),
                                                                   typeFor(t.getErasure()), null));
                return s;
            }
            Type type = typeFor(t);
            // Other types resolve through typeFor, so a primitive gives its primitive symbol, an
            // array the shared array class, and a null type null.
            return type == null ? null : type.tsym;
        }
        if (b instanceof IMethodBinding)
            return methodFor((IMethodBinding) b);
        if (b instanceof IVariableBinding)
            return varFor((IVariableBinding) b, localOwner);
        return null;
    }

    public Type typeFor(ITypeBinding t) {
        if (t == null || t.isNullType())
            return null;
        if (t.isPrimitive()) {
            // Primitive types are matched by name against the symbols made in the constructor.
            for (int tag = BYTE; tag <= VOID; tag++)
                if (primitives[tag].tsym.name.toString().equals(t.getName()))
                    return primitives[tag];
            return null;
        }
        if (t.isArray())
            return arrayOf(typeFor(t.getComponentType()));
        // Type variables, captures and wildcards are replaced by their erasure, and class types
        // are erased below too, so List<String> and List give the same class type.
        if (t.isTypeVariable() || t.isCapture() || t.isWildcardType())
            return typeFor(t.getErasure());
        return classFor(t.getErasure()).type;
    }

    public Symbol.ClassSymbol classFor(ITypeBinding t) {
        // The generic declaration is used so every parameterization shares one symbol; a type
        // without a binary name is keyed by its binding key instead.
        t = t.getTypeDeclaration();
        String flat = t.getBinaryName() != null ? t.getBinaryName() : t.getKey();
        Symbol.ClassSymbol c = (Symbol.ClassSymbol) symbols.get("C" + flat);
        // A class first entered by name from a path search has no binding yet; that case is redone
        // here to set its owner, flags and binding.
        if (c == null || c.binding == null) {
            Symbol owner;
            if (t.getDeclaringMethod() != null)
                owner = methodFor(t.getDeclaringMethod());
            else if (t.getDeclaringClass() != null)
                owner = classFor(t.getDeclaringClass());
            else
                owner = enterPackage(t.getPackage() == null ? "" : t.getPackage().getName());
            // When the qualified name is empty, the simple name serves as the full name.
            String full = t.getQualifiedName().length() > 0 ? t.getQualifiedName() : t.getName();
            c = enterClass(flat, t.getName(), full, owner);
            // UNATTRIBUTED is carried over from the old flags, so a class still waiting for
            // attribution stays marked.
            c.flags_field = flags(t.getModifiers(), t.getDeclaringClass()) | (t.isInterface() ? INTERFACE : 0)
                | (c.flags_field & UNATTRIBUTED);
            // Setting the binding last is what lets complete() fill the class on its next
            // members() call.
            c.binding = t;
        }
        return c;
    }

    /** Declared modifiers, with the implicit ones of members of interfaces. */
    private long flags(int modifiers, ITypeBinding owner) {
        // 0xFFF keeps the bits PUBLIC through STRICTFP of Flags. Members of an interface are made
        // PUBLIC as well, so an interface method with no modifiers reads as public.
        long flags = modifiers & 0xFFF;
        if (owner != null && owner.isInterface())
            flags |= PUBLIC;
        return flags;
    }

    public Symbol.MethodSymbol methodFor(IMethodBinding m) {
        // As in classFor, a method of a parameterized type is mapped to its declaration, so its
        // parameter types are the erased types of the declaration.
        m = m.getMethodDeclaration();
        Symbol.MethodSymbol s = (Symbol.MethodSymbol) symbols.get("M" + m.getKey());
        if (s == null) {
            Symbol.ClassSymbol owner = classFor(m.getDeclaringClass());
            ListBuffer args = new ListBuffer();
            ITypeBinding[] params = m.getParameterTypes();
            for (int i = 0; i < params.length; i++)
                args.append(typeFor(params[i]));
            ListBuffer thrown = new ListBuffer();
            ITypeBinding[] exceptions = m.getExceptionTypes();
            for (int i = 0; i < exceptions.length; i++)
                thrown.append(typeFor(exceptions[i]));
            long flags = flags(m.getModifiers(), m.getDeclaringClass());
            // Non-static methods of an interface are marked ABSTRACT in addition to the PUBLIC
            // that flags() adds.
            if (m.getDeclaringClass().isInterface() && (flags & STATIC) == 0)
                flags |= ABSTRACT;
            s = new Symbol.MethodSymbol(flags, names.fromString(m.isConstructor() ? "<init>" : m.getName()),
                                        new Type.MethodType(args.toList(), m.isConstructor() ? voidType : typeFor(m.getReturnType()),
                                                            thrown.toList(), methodClass),
                                        owner);
            // The symbol is stored in the map before it is entered into the owner's scope;
            // Scope.enter skips a symbol already present.
            symbols.put("M" + m.getKey(), s);
            owner.members_field.enter(s);
        }
        return s;
    }

    /** The symbol of a variable; a local one not declared in a method is owned by localOwner. */
    public Symbol.VarSymbol varFor(IVariableBinding v, Symbol localOwner) {
        v = v.getVariableDeclaration();
        Symbol.VarSymbol s = (Symbol.VarSymbol) symbols.get("F" + v.getKey());
        if (s == null) {
            // A field is owned by its class and a local by its declaring method. A local with no
            // declaring method, such as one in an initializer, is owned by localOwner, which may
            // be null.
            Symbol owner = v.isField() ? classFor(v.getDeclaringClass())
                : v.getDeclaringMethod() != null ? methodFor(v.getDeclaringMethod()) : localOwner;
            long flags = v.isField() ? flags(v.getModifiers(), v.getDeclaringClass()) : v.getModifiers() & 0xFFF;
            // Interface fields get STATIC and FINAL on top of PUBLIC.
            if (v.isField() && v.getDeclaringClass().isInterface())
                flags |= STATIC | FINAL;
            s = new Symbol.VarSymbol(flags, names.fromString(v.getName()), typeFor(v.getType()), owner);
            symbols.put("F" + v.getKey(), s);
            // Only fields join a class scope; locals and parameters are reached through the map
            // alone.
            if (v.isField())
                ((Symbol.ClassSymbol) owner).members_field.enter(s);
        }
        return s;
    }

    /** Fills a class's members and supertypes from its binding. */
    void complete(Symbol.ClassSymbol c) {
        // Runs once per class from ClassSymbol.complete, after its completed flag is set. Each
        // classFor, varFor and methodFor call below enters its result into c's members_field, so
        // when this returns the scope holds the nested types, fields and methods.
        ITypeBinding t = (ITypeBinding) c.binding;
        // When the binding has no superclass, supertype stays null; Attr's override check skips
        // such a null.
        if (t.getSuperclass() != null)
            c.supertype = typeFor(t.getSuperclass());
        ListBuffer interfaces = new ListBuffer();
        ITypeBinding[] is = t.getInterfaces();
        for (int i = 0; i < is.length; i++)
            interfaces.append(typeFor(is[i]));
        c.interfaces = interfaces.toList();
        ITypeBinding[] types = t.getDeclaredTypes();
        for (int i = 0; i < types.length; i++)
            classFor(types[i]);
        IVariableBinding[] fields = t.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
            varFor(fields[i], null);
        IMethodBinding[] methods = t.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
            methodFor(methods[i]);
    }
}
