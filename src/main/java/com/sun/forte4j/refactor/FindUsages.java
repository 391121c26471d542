/*
 * Extends the compiler to find a declaration, from a file position or a qualified name, and then
 * collect its usages across the source directories. Parsed compilation units are cached in trees
 * and filesParsed, so a file already in the cache is not parsed again, and every search walks the
 * whole cache. A search first narrows candidate files by a textual scan for the name, then parses
 * them and attributes only the classes of the relevant files. It then runs a method, variable or
 * class visitor over each cached tree, keeping the visitor and result in fields that later calls
 * read. The name-clash methods look up same-named members in a scope; for methods they
 * re-attribute the enclosing top-level class to detect overriding.
 */
package com.sun.forte4j.refactor;

import com.sun.forte4j.lwp.ClassNameOnly;
import com.sun.studio.tools.javac.v8.JavaCompiler;
import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Kinds;
import com.sun.studio.tools.javac.v8.code.Scope;
import com.sun.studio.tools.javac.v8.code.Symbol;
import com.sun.studio.tools.javac.v8.code.Symtab;
import com.sun.studio.tools.javac.v8.code.Type;
import com.sun.studio.tools.javac.v8.comp.Attr;
import com.sun.studio.tools.javac.v8.comp.Env;
import com.sun.studio.tools.javac.v8.comp.Resolve;
import com.sun.studio.tools.javac.v8.parser.Keywords;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.tree.TreeMaker;
import com.sun.studio.tools.javac.v8.util.Context;
import com.sun.studio.tools.javac.v8.util.Enumeration;
import com.sun.studio.tools.javac.v8.util.List;
import com.sun.studio.tools.javac.v8.util.ListBuffer;
import com.sun.studio.tools.javac.v8.util.Log;
import com.sun.studio.tools.javac.v8.util.Name;
import com.sun.studio.tools.javac.v8.util.Options;
import com.sun.studio.tools.javac.v8.util.Set;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class FindUsages extends JavaCompiler {

  /**
   *  We use the context.put() method to prime parts of the compiler 
   *  such as PrintWriter so that we can override them with our own 
   *  versions.
   */
  public static FindUsages getInstance(String sourcePath, String classPath, String[] srcDirs) {
    // All compiler parts are looked up through this context, so options and the replacement writer
    // must be stored before the compiler is built from it.
    Context context = new Context();
    Options options = Options.instance(context);
    options.put("-sourcepath", sourcePath);
    options.put("-classpath", classPath);
    
    // we suppress errors unless the system property "javac-errors" has been set
    if ( System.getProperty("javac-errors") == null) {
      try {
	// Every write, newline and flush is a no-op, so compiler diagnostics sent to this writer are
	// discarded.
	context.put(Log.outKey, new java.io.PrintWriter(System.out) {
	  	public void write(char buf[]) { }
	  	public void write(char buf[], int off, int len) { }
	  	public void write(int c) { }
	  	public void write(String s) { }
	  	public void write(String s, int off, int len) { }
	  	public void newLine() { }
	  	public void println() { }
	  	public void flush() { }
	  });
      } catch (Exception e ) {
        org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, e);
      }
    }
    

    // The sourcePath reaches the compiler only through the options set above.
    return new FindUsages(context, sourcePath, srcDirs);

  }

  /**
   * Every compilation unit parsed by this instance, in parse order; each search and lookup scans
   * all of it.
   */
  ListBuffer  trees = new ListBuffer();
  /**
   * Maps a file path to its parsed tree; getSrcFile uses it to decide whether a symbol's source
   * was parsed here.
   */
  HashMap  filesParsed = new HashMap();
  /** Which files contain the string we're looking for. */
  HashSet  filesContainingName;
  /**
   * Result of the first directory scan; stays null until findFilesToParse runs, and is emptied by
   * parseFiles once its files are parsed.
   */
  HashSet filesToParse;
  String[] srcDirs;
  /**
   * Result of the latest search; findClassUsages writes qualified-name uses into it, so it must be
   * assigned before that call.
   */
  FindUsagesResult  fur = null;
  /**
   * Visitor used by the latest search; methodOverrides and considerOverridenMethods read it
   * afterwards.
   */
  public UsagesVisitor  visitor;
  /** Source file which the sought declaration is in. */
  public String  declSrcFile;
  
  /**
   * Symbol of the declaration found by the last position-based findDeclarationNode, or null if
   * none resolved.
   */
  public Symbol declSym;

  /**
   * Instance initializers run after super(ctx), so the inherited context is already set when the
   * name table is fetched.
   */
  Name.Table  nameTable = Name.Table.instance(context);
  
    
    /**
     *  Find all of the files that contain the variable name.
     */ 
    protected HashSet findFilesToParse(String name) {
        // The sought name is published as the "lookingfor" option on every call, even when the
        // scan itself is skipped.
        Set s = new Set();
        s.put(nameTable.fromString(name));
        Options.instance(context).put("lookingfor", s);
        
        // The directory scan runs only once per instance; later calls return the cached set as it
        // stands, which is empty after parseFiles has consumed it.
        if (filesToParse == null) {
            try {
                if ( monitor != null) {
                    monitor.fireProgressListenerStart(ProgressEvent.SCANNING_DIRECTORIES, srcDirs.length);
                }
                filesToParse = new ClassNameOnly(monitor).searchSrcDirs(srcDirs, name);
                // A copy is kept because parseFiles empties the set it is given, while attribution
                // later still needs the full list of matching files.
                filesContainingName = (HashSet)filesToParse.clone();
            } finally {
                // Stopping in finally keeps progress start and stop paired even when the scan
                // throws.
                if ( monitor != null) {
                   monitor.fireProgressListenerStop();
                }
            }
        }
        return filesToParse;
    }
  

  public Tree.TopLevel parse(String file) {
      return super.parse(file);
  }
  
  
  
  public Tree.TopLevel parse(String file, InputStream input) {
      if ( monitor != null) {
          monitor.fireProgressListenerStep();
      }
 
      // Linear search of the cache by source file name; a hit closes the caller's stream and
      // returns the existing tree.
      for (Enumeration e=trees.elements(); e.hasMoreElements();) {
        // reuse a tree that has already been parsed for this file
        Tree.TopLevel tree = (Tree.TopLevel) e.nextElement();
        String fileName = tree.sourcefile.toString();
        if ( file.equals(fileName) ) {
            try {
                input.close();
                return tree; 
            } catch ( java.io.IOException iox ) {
                // If closing fails, the error is reported and the loop goes on, so the file is
                // then parsed anew and appended again.
                org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, iox);
            }
        }
    }
        
    // A new tree is recorded both in the ordered list and in the path map.
    Tree.TopLevel tree = super.parse(file, input);
    trees.append(tree);
    filesParsed.put(file, tree);
    return tree;
  }

  /**
   * Parses every file of the set that is not yet cached. The caller's set is changed: cached names
   * are removed first and the set is cleared at the end.
   */
  private void parseFiles(HashSet files) {
    if ( files.isEmpty() )
        return;

    for (Enumeration e=trees.elements(); e.hasMoreElements();) {
        // skip files that have already been parsed
        Tree.TopLevel tree = (Tree.TopLevel) e.nextElement();
        String fileName = tree.sourcefile.toString();
        files.remove(fileName);
    }

    Iterator iter = files.iterator();
    while ( iter.hasNext() ) {
        
          String file = (String)iter.next();
          parse(file);
    }
    files.clear();

  }

  /**
   * Returns the cached tree whose source file name equals the argument, or null when that file was
   * never parsed here.
   */
  private Tree.TopLevel findTree(String sourceFile) {
    for (Enumeration e=trees.elements(); e.hasMoreElements();) {
        Tree.TopLevel tree = (Tree.TopLevel) e.nextElement();
        String fileName = tree.sourcefile.toString();
        if ( fileName.equals(sourceFile)) 
            return tree;
    }
    return null;
  }




  protected FindUsages(Context ctx) {
    super(ctx);
  }

  protected FindUsages(Context ctx, String sourcePath, String[] dirs) {
    super(ctx);

    srcDirs = dirs;
  }

  /**
   * Returns the class definition the locator picks for the position, or null if it finds none.
   */
  public Tree.ClassDef findNearestClassDef(String file, int line, int column) {  
    NearestClassDef ncd = new NearestClassDef(line, column);
    Tree tree = parse(file);
    ncd.locate(tree);
    
    return ncd.result;
  }

  public Tree findNearestDef(String file, int line, int column) {  
    NearestDeclaration nd = new NearestDeclaration(line, column);
    Tree tree = parse(file);
    nd.locate(tree);
    return nd.result;
  }
  
  /**
   * Resolves a qualified name, given as name parts, to its declaration tree within one file.
   * declSrcFile is set to the file even when nothing is found.
   */
  public Tree findDeclarationNode(String file, String[] fqn) {
    Tree root =  parse(file);
    Name[] names = new Name[fqn.length];
    for ( int i = 0; i < fqn.length; i++ ) {
        names[i] = nameTable.fromString(fqn[i]);
    }
    NameLocator nl = new NameLocator(names);
    nl.process(root);
    declSrcFile = file;
    return nl.result;
  }

  /** This method is the same as the one below but with false passed as
  * the last param
  */
  public Tree findDeclarationNode(String file, int line, int column) {
      return findDeclarationNode(file, line, column, false);
  }

  /**
   * Returns the declaration for the node at a position. The located node's symbol is resolved and
   * its definition is looked up in the cached trees. If the node has no plain identifier, the node
   * itself is returned and declSrcFile is set to the given file.
   */
  public Tree findDeclarationNode(String file, int line, int column, boolean findNearestClass) {
      
      LocatorVisitor lv = new LocatorVisitor(line, column);
      Tree root =  parse(file);   // this may return a cached value 

      lv.locate(root);
      Tree tree = lv.result;
      
      // if the located node is no declaration, fall back
      // to the nearest declaration around the position
      if ( (!(tree instanceof Tree.VarDef)
          && !(tree instanceof Tree.MethodDef)
          && !(tree instanceof Tree.ClassDef))
          && findNearestClass)
      {
          // declSrcFile is changed only when a nearest declaration exists; with null the field
          // keeps its earlier value.
          Tree nearestDefTree = findNearestDef(file, line, column);
          if (nearestDefTree != null) 
              declSrcFile = file;
          return nearestDefTree;
      }
      
      String name;
      // Only new-expressions and identifiers or selects that are not keywords yield a name; for
      // this or super the node is returned unresolved.
      if ((name = realIdentifier(tree)) != null ) {
          Set s = new Set();
          s.put(nameTable.fromString(name));
          Options.instance(context).put("lookingfor", s);
          List roots = trees.toList();
          Attr  attr = Attr.instance(context);
          enter.main(roots);
          //now find the name in a symbol table

          ArrayList newTodo = new ArrayList();

          for (; todo.nonEmpty(); ) {
            Env env = (Env)todo.next();

            newTodo.add(env);
            
            Symbol.ClassSymbol c = env.enclClass.sym;
            if (!c.sourcefile.toString().equals(file))
                continue;
                     
            attr.attribClass(env.tree.pos, c);
          }

          for ( int i = 0; i < newTodo.size(); i++) {
              todo.append(newTodo.get(i));
          }

          // The symbol comes from the now attributed tree; if attribution left it unset, the
          // located node is returned and declSrcFile is left unchanged.
          declSym = TreeUtils.getSymbol(tree);
          if ( declSym != null ) {
              Tree t = locateDefinition(declSym);

              declSrcFile = getSrcFile(declSym);
              return t;
          }

      } else {
          declSrcFile = file;
      }

      return tree;
  } 

  /**
   * Walks the owner chain to the enclosing class. Returns its source path if that file was parsed
   * here, otherwise its class file, otherwise null.
   */
  private String getSrcFile(Symbol sym) {
      Symbol tmp = sym;

      while (tmp != null && !(tmp instanceof Symbol.ClassSymbol) ) {
          tmp = tmp.owner;
      }
      
      if (tmp == null || ((Symbol.ClassSymbol)tmp).sourcefile == null) {
          return null;

      }

      if (((Symbol.ClassSymbol)tmp).sourcefile != null) {
        String fileName = ((Symbol.ClassSymbol)tmp).sourcefile.toString();
        if (filesParsed.containsKey(fileName))
              return fileName; 
      }
      if (((Symbol.ClassSymbol)tmp).classfile  != null)
            return ((Symbol.ClassSymbol)tmp).classfile.toString();
        return null;
  }

  /**
   * Finds the definition tree of a symbol in the cached tree of its enclosing class's source;
   * returns null when no class with a source file is found.
   */
  private Tree locateDefinition(Symbol sym) {
      Symbol tmp = sym;

      while (tmp != null && !(tmp instanceof Symbol.ClassSymbol) ) {
          tmp = tmp.owner;
      }
      
      if (tmp != null && ((Symbol.ClassSymbol)tmp).sourcefile != null) {
        // findTree returns null when that source file is not in the cache.
        Tree tree = findTree(((Symbol.ClassSymbol)tmp).sourcefile.toString()); 
        
        DefLocator l = new DefLocator(sym);
        l.process(tree);
        return l.result;
      }
      
      return null;
  }

  /**
   * Resolves the name as a package through the compiler's resolver.
   */
  public Symbol getPackageSymbol(String name) {
      Name n = nameTable.fromString(name);
      return Resolve.instance(context).findIdentInPackage(null, null, n, Kinds.PCK);
  }

  /**
   *  Returns those classes of the given list that are not yet
   *  imported in the file, neither directly nor by a star import
   *  (java.lang and the file's own package count as star imported).
   */
  public HashSet getNeededImports(String file, HashSet classNames) {
      // Example: for {"java.util.List", "Foo"}, "Foo" has no dot and is skipped; needToImport
      // becomes {java.util.List}, and starImportsToCheck maps "java.util" to {java.util.List}.
      Tree.TopLevel tree = null;
      HashSet needToImport = new HashSet();
      // package name -> the classes of that package
      HashMap starImportsToCheck = new HashMap();
      Iterator iter = classNames.iterator();
      while ( iter.hasNext() ) {
          String cName = (String)iter.next();
          int index = cName.lastIndexOf('.');
          if ( index == -1 )
              continue;
          
          needToImport.add(cName);
          String s = cName.substring(0, index);
          HashSet classes = (HashSet)starImportsToCheck.get(s);
          if (classes == null) {
              starImportsToCheck.put(s, (classes = new HashSet()));
          }
          
          classes.add(cName);
      }
      //see if it is already imported
      tree = parse(file);
      // When the file cannot be parsed, every qualified class is reported as needed.
      if ( tree == null)
          return needToImport;
      
      HashSet fileSet = new HashSet();
      fileSet.add(file);
      // Import trees get their symbols only through attribution, so the file's classes are
      // attributed before the imports are read.
      attribForUsages(fileSet);
      
      HashSet imported      = new HashSet();
      HashSet starImported  = new HashSet();
      starImported.add("java.lang");
      for ( List l = tree.defs; l.nonEmpty(); l = l.tail ) {
          Tree tmp = (Tree)l.head;
          if ( tmp instanceof Tree.Import ) {
              Tree id = ((Tree.Import)tmp).qualid;
              Symbol sym = TreeUtils.getSymbol(id);
              
              // A star import has no symbol of its own, so the package is taken from the part
              // before "*".
              if ( sym == null ) {

                  if ( id instanceof Tree.Select) {
                      if ( ((Tree.Select)id).name.toString().equals("*") ) {
                          sym = TreeUtils.getSymbol(((Tree.Select)id).selected);
                          if ( sym != null ) {
                              starImported.add(sym.fullName().toString());
                          }
                      }
                  }                                   
              } else 
                  imported.add(sym.fullName().toString());
          } else if ( tmp instanceof Tree.ClassDef ) {
              // Imports come before class definitions, so the loop stops at the first class; its
              // package counts as star imported and the class itself as imported.
              if ( ((Tree.ClassDef)tmp).sym != null) {
                  starImported.add(((Tree.ClassDef) tmp).sym.owner.fullName().toString());
                  imported.add(((Tree.ClassDef) tmp).sym.toString());
              }
              break;
          }
      }
      iter = classNames.iterator();
      while ( iter.hasNext() ) {
          String cName = (String)iter.next();       
          // An explicit import removes one class; a star import of its package removes every
          // requested class of that package at once.
          if ( imported.contains(cName) ) 
              needToImport.remove(cName);
          int index = cName.lastIndexOf('.');
          if ( index == -1 )
              continue;
          String s = cName.substring(0, index);
          HashSet classes = null;
          if ( starImported.contains(s) ) 
              classes = (HashSet)starImportsToCheck.get(s);
          if ( classes != null )
              needToImport.removeAll(classes);
      }
      return needToImport;
  }

  public int getPosToAddNewImports(String file) {
      Tree.TopLevel tree = parse(file);

      Tree tmp =  null;
      // Stops at the first definition that is not an import, so tmp is the last of the leading
      // imports or null.
      for ( List l = tree.defs; l.nonEmpty() && l.head instanceof Tree.Import ; l = l.tail ) {
          tmp = (Tree)l.head;
      }
      if ( tmp instanceof Tree.Import && tmp.pos != 0 ) {
          return ((Tree.Import)tmp).endPos;
      } else if ( tree.pid != null ) {
          return com.sun.studio.tools.javac.v8.util.Position.make(com.sun.studio.tools.javac.v8.util.Position.line(tree.pid.pos)+1, 1);
      }
      return com.sun.studio.tools.javac.v8.util.Position.make(1, 1);
  }

  public String getDeclarationName(Tree tree) {
      return TreeUtils.getNameString(tree);
  }

  /**
   * The declaration may live in another file; findDeclarationNode sets declSrcFile to it before
   * the search uses that field.
   */
  public FindUsagesResult findUsages(String[] srcDirs, String file, int line, int column, int declType) {
    Tree declNode = findDeclarationNode(file, line, column);
    return findUsages(srcDirs, declNode, declType);
  }
  
    /**
     * Returns null for a null node, an unnamed declaration, or a declType that does not match the
     * kind of node.
     */
    public FindUsagesResult findUsages(String[] srcDirs, Tree declNode, int declType) {
        if ( declNode == null ) {
            return null;
        }
        String name = getDeclarationName(declNode);
        if (name == null) 
            return null;
        
        filesContainingName = new HashSet();
        HashSet filesToParse = new HashSet();
        filesToParse.add(declSrcFile);
        filesContainingName.add(declSrcFile);
        // The declaring file is attributed first so that the declaration's flags and owner can be
        // read for the scope test below.
        attribForUsages(filesContainingName);
        // Only non-private declarations not owned by a method can be used outside their file; for
        // those the directories are scanned for files with the name, otherwise only the declaring
        // file is searched.
        if ( !TreeUtils.isPrivate(TreeUtils.getFlags(declNode))
               && !(TreeUtils.getSymbolForDecl(declNode).owner instanceof Symbol.MethodSymbol)) 
        {
            filesToParse = findFilesToParse(name);
        } else {
            filesContainingName = new HashSet();
            filesToParse = new HashSet();
            filesToParse.add(declSrcFile);
            filesContainingName.add(declSrcFile); 
        }
        
        try {
            if ( monitor != null) {
                // The total is sized before parseFiles empties the set; for example 5 files in 2
                // source directories give 5*(2*20) = 200 steps.
                monitor.fireProgressListenerStart(ProgressEvent.FINDING_USAGES, filesToParse.size()*(srcDirs.length*20));
            }
        
            // now parse all the remaining files that have a reference to the
            // name.
            if ( !filesToParse.isEmpty() ) 
                parseFiles(filesToParse);
 	    // The matching files are attributed after parsing so the visitors see resolved symbols.
 	    attribForUsages(filesContainingName);
            
            if ( declNode instanceof Tree.MethodDef) {
                // only methods that have declType equal to any or methodUsages may
                // enter into this if block
                if ( declType != FindUsagesResult.ANY && declType != FindUsagesResult.METHOD ) {
                    return null;
                }
                fur = new FindUsagesResult(declNode);
                fur.uses = findMethodUsages((Tree.MethodDef)declNode, null);   
            } else if ( declNode instanceof Tree.VarDef) {
                if ( declType != FindUsagesResult.ANY && declType != FindUsagesResult.FIELD && declType != FindUsagesResult.LOCAL ) {
                    return null;
                }
                fur = findVariableUsages((Tree.VarDef)declNode, null);   
            } else if ( declNode instanceof Tree.ClassDef) {
                if ( declType != FindUsagesResult.ANY && declType != FindUsagesResult.CLASS ) {
                    return null;
                }
                fur = new FindUsagesResult(declNode);
                fur.uses = findClassUsages((Tree.ClassDef)declNode, null);   
            }
        	return fur;
        } finally {
            if ( monitor != null) {
                monitor.fireProgressListenerStop();
            }
        }
  }

  /**
   * Symbol-based variant with no kind filter. For private or method-local symbols it relies on
   * declSrcFile from an earlier lookup.
   */
  public FindUsagesResult findUsages(String[] srcDirs, Symbol sym) {
    String name = sym.name.toString();
    HashSet filesToParse;
    if (name == null ) 
        return null;

    if ( !TreeUtils.isPrivate(sym.flags_field)
        && !(sym.owner instanceof Symbol.MethodSymbol))
    {
        filesToParse = findFilesToParse(name);
        
    } else {
        filesContainingName = new HashSet();
        filesToParse = new HashSet();
        filesToParse.add(declSrcFile);
        filesContainingName.add(declSrcFile); 
    }
    
    // now parse all the remaining files that have a reference to the
    // name.
    if ( !filesToParse.isEmpty() ) 
        parseFiles(filesToParse);
    
    attribForUsages(filesContainingName);
    
    if ( sym instanceof Symbol.MethodSymbol ) {
        fur = new FindUsagesResult(sym);
        fur.uses = findMethodUsages(null, (Symbol.MethodSymbol)sym);   
    } else if ( sym instanceof Symbol.VarSymbol) {
        fur = findVariableUsages(null, (Symbol.VarSymbol)sym);   
    } else if ( sym instanceof Symbol.ClassSymbol) {
        fur = new FindUsagesResult(sym);
        fur.uses = findClassUsages(null, (Symbol.ClassSymbol)sym);   
    }
    
    return fur;
  }

  /**
   *  Run attribution for the classes of the given files; the other
   *  pending classes are kept on the todo list.
   */
  public void attribForUsages(HashSet files) {
    
    if ( monitor != null) {
        monitor.fireProgressListenerStep();
    }
    // Entering every cached tree again creates environments for classes parsed since the last
    // call.
    enter.setProgressMonitor(monitor);
    enter.main(trees.toList());


    HashSet  newTodo = new HashSet();
    Attr  attr = Attr.instance(context);


    for ( ; todo.nonEmpty(); ) {
      Env env = (Env)todo.next();
      Symbol.ClassSymbol c = env.enclClass.sym;

      if ( !files.contains(c.sourcefile.toString()))
      {
        newTodo.add(env);
        continue;
      }
      if ( monitor != null) {
        monitor.fireProgressListenerStep();
      }

      attr.attribClass(env.tree.pos, c);
    }

    for (Iterator iter = newTodo.iterator(); iter.hasNext();) {
      todo.append(iter.next());
    }  
  }

  /**
   * Runs the method visitor over every cached tree and returns a map from file path to that file's
   * uses. A method visitor left from an earlier run is reused, and then md, sym and the
   * string-compare setting are ignored.
   */
  private HashMap findMethodUsages(Tree.MethodDef md, Symbol.MethodSymbol sym) {
    FindMethodUsagesVisitor fmv;
    if (visitor != null && visitor instanceof FindMethodUsagesVisitor) {
        fmv = (FindMethodUsagesVisitor)visitor;     // reuse the visitor of a previous run
    } else if (md != null) {
        fmv = new FindMethodUsagesVisitor(md, isStringCompare());
    } else {
        fmv = new FindMethodUsagesVisitor(sym, isStringCompare());
    }
        
    visitor = fmv;
    HashMap retVal = new HashMap();

    for (Enumeration e=trees.elements(); e.hasMoreElements(); ) {
      if ( monitor != null) {
          monitor.fireProgressListenerStep();
      }

      Tree.TopLevel tree = (Tree.TopLevel)e.nextElement();
      fmv.process(tree);

      // Uses are cloned and then cleared, so each file's entry holds only its own uses and the
      // next file starts empty.
      if ( fmv.uses.size() > 0 ) {
        retVal.put(tree.sourcefile.toString(), fmv.uses.clone());
        fmv.uses.clear();
      }  
    }

    return retVal;
  }

  /**
   * Collects read, write, element-write, read-write, increment/decrement and compound-assignment
   * uses for each file in the result. A combined read-plus-write map per file is stored as the
   * result's uses.
   */
  private FindVarUsagesResult findVariableUsages(Tree.VarDef vd, Symbol.VarSymbol sym) {
    FindVariableUsagesVisitor fvv;
    FindVarUsagesResult fvur;

    if ( vd != null) {
      fvv = new FindVariableUsagesVisitor(vd);
      fvur = new FindVarUsagesResult(vd);
    } else {
      fvv = new FindVariableUsagesVisitor(sym);
      fvur = new FindVarUsagesResult(sym);
    }
    
    HashMap allUses = new HashMap();
    visitor = fvv;

    for ( Enumeration e = trees.elements(); e.hasMoreElements();) {
      if ( monitor != null) {
          monitor.fireProgressListenerStep();
      }
      Tree.TopLevel tree = (Tree.TopLevel)e.nextElement();
      fvv.process(tree);

      // Files without uses add nothing, and their maps need no clearing.
      if ( fvv.hasNoUses())
        continue;
      fvur.addReadUses(tree.sourcefile, fvv.readUses);
      fvur.addWriteUses(tree.sourcefile, fvv.writeUses);
      fvur.addElemWriteUses(tree.sourcefile, fvv.elemWriteUses);  
      fvur.addReadWriteUses(tree.sourcefile, fvv.readWriteUses); 
      fvur.addWriteUseParents(tree.sourcefile, fvv.writeUseParents);  
      fvur.addIncrDecrUses(tree.sourcefile, fvv.incrDecrUses);
      fvur.addOpAssignUses(tree.sourcefile, fvv.opAssignUses);

      // Write uses are merged into the read map only after the separate categories were handed to
      // the result.
      fvv.readUses.putAll(fvv.writeUses);
      if ( fvv.readUses.size() > 0) { 
        HashMap old = (HashMap)allUses.get(tree.sourcefile);
        if (old == null) {
          allUses.put(tree.sourcefile.toString(), fvv.readUses.clone());
        } else {
          old.putAll(fvv.readUses);
        }
      }

      // All category maps are cleared so the next file's entries start empty.
      fvv.writeUses.clear();
      fvv.readUses.clear();
      fvv.elemWriteUses.clear();
      fvv.readWriteUses.clear();
      fvv.writeUseParents.clear(); 
      fvv.incrDecrUses.clear();
      fvv.opAssignUses.clear();   
    }

    fvur.uses = allUses;
    return fvur;
  }

  /**
   * Runs the class visitor over every cached tree and returns a map from file path to that file's
   * uses.
   */
  private HashMap findClassUsages(Tree.ClassDef cd, Symbol.ClassSymbol sym) {
    FindClassUsagesVisitor fcv;
    if ( cd != null)
      fcv = new FindClassUsagesVisitor(cd);
    else
      fcv = new FindClassUsagesVisitor(sym);
    
    HashMap retVal = new HashMap();

    visitor = fcv;
    for ( Enumeration e = trees.elements(); e.hasMoreElements(); ) {
      if ( monitor != null) {
          monitor.fireProgressListenerStep();
      }

      Tree.TopLevel tree = (Tree.TopLevel)e.nextElement();
      fcv.process(tree);
      // When only qualified names are wanted, they are stored in the current result, so fur must
      // already be assigned by the caller.
      if( qNamesOnly && fcv.qNameUses.size() > 0 ) {
          fur.qNameUses.put(tree.sourcefile.toString(), fcv.qNameUses.clone());
      }
      HashMap uses = fcv.getUses(tree);
      if ( uses.size() > 0) { 
        retVal.put(tree.sourcefile.toString(), uses.clone());
        // The visitor is cleared only after a file with uses; a file with none leaves nothing to
        // clear.
        fcv.clear();
      }  
    }
    return retVal;
  }

  public PotentialNameClashes getClashes(Tree tree, String name, Symbol sym) {
      return getClashes(tree, name, sym, sym.owner);
  }

  /**
   * Chooses the check by symbol kind; the tree must be of the matching definition type, or the
   * cast fails. Other kinds give null.
   */
  public PotentialNameClashes getClashes(Tree tree, String name, Symbol sym, Symbol owner) {
      // possible kinds of name clashes:
      //   1. method - method
      //   2. field  - method
      //   3. variable declaration-variable declaration
      //   4. field - field
      //   5. class - field / method
      
      if ( sym.kind == Kinds.VAR) {
          return getClashesForVar((Tree.VarDef)tree, name, (Symbol.VarSymbol)sym, owner);
      } else if ( sym.kind == Kinds.MTH ) {
          return getClashesForMethod((Tree.MethodDef)tree, name, (Symbol.MethodSymbol)sym, owner);
      } else if ( sym.kind == Kinds.TYP) {
          return getClashesForClass((Tree.ClassDef)tree, name, (Symbol.ClassSymbol)sym, owner);
      } 
      
      return null;
    
 }

  /**
   * For a class member, every variable of the same name in the class scope becomes a record, each
   * built with the one before and head kept as the first. For a local variable, the declaring
   * file's tree is searched instead.
   */
  public PotentialNameClashes getClashesForVar(Tree.VarDef var,  String name, Symbol.VarSymbol sym, Symbol owner) {
    PotentialNameClashes last = null;
    PotentialNameClashes head = null;


    if ( owner instanceof Symbol.ClassSymbol ) {
        Scope.Entry entries = owner.members().lookup(nameTable.fromString(name));
        if ( entries == null )
          return null;
          
          // else find an entry in this same scope that has the name
        
        for (; entries.scope != null; entries = entries.next()) 
        {
          if (entries.sym.kind == Kinds.VAR) {
            last = new PotentialNameClashes(entries.sym,  locateDefinition(entries.sym), PotentialNameClashes.VAR_VARINSCOPE, last);
            if ( head == null )
              head = last;
          }
        }  
    } else {
        // local variable
        String srcToParse = getSrcFile(sym);
        Tree.TopLevel tree = findTree(srcToParse);
        LocalNameClashFinder lncf = new LocalNameClashFinder(var, name);
        lncf.process(tree);
        lncf.calculateResult();
        return  lncf.result;
    }

    return head;
  }

  /**
   * Records every same-named method in the owner, as a same-signature clash or as an overload, and
   * then checks overriding. The symbol is renamed, entered into the owner's scope and its tree
   * added to the class, and these changes stay after the call. The returned head is the last
   * record made, built with the record before it.
   */
  public PotentialNameClashes getClashesForMethod(Tree.MethodDef tree, String name, Symbol.MethodSymbol sym, Symbol owner) {
        PotentialNameClashes head = null, prev = null;
        Scope.Entry entries = owner.members().lookup(nameTable.fromString(name));
        Type.MethodType orig = (Type.MethodType)sym.type;
  
        while ( entries !=null && entries.scope != null ) {
            if ( entries.sym.kind == Kinds.MTH ) {
                // compare the types
                Type.MethodType typ = (Type.MethodType)((Symbol.MethodSymbol)entries.sym).type;
                if ( compareArgs(orig.argtypes, typ.argtypes) ) {
                    head = new PotentialNameClashes(entries.sym, locateDefinition(entries.sym), PotentialNameClashes.METHOD_METHODINCLASS, prev);
                } else {
                    head = new PotentialNameClashes(entries.sym, locateDefinition(entries.sym), PotentialNameClashes.METHOD_METHODOVERLOAD, prev); 
                }
                prev = head;
                
            }
            entries = entries.next();
            
        }

        // force override and also see if it overrides one
        sym.name = nameTable.fromString(name);
        // Starts from the nearest enclosing class and marks it and each enclosing class as
        // unattributed. The walk ends at the class whose owner is a package, that is the top-level
        // class.
        Symbol s = owner;
        
        while ( !(s instanceof Symbol.ClassSymbol) )
            s = s.owner;
        
        ((Symbol.ClassSymbol)s).flags_field |= Flags.UNATTRIBUTED;
        while ( !(s.owner instanceof Symbol.PackageSymbol) ) {
            if ( s instanceof Symbol.ClassSymbol)
                ((Symbol.ClassSymbol)s).flags_field |= Flags.UNATTRIBUTED;
            s = s.owner;
        }

        // The owner must be a class symbol; the method tree is added to its definition so that
        // attribution sees the renamed method.
        addDefIfNeeded(tree, (Symbol.ClassSymbol)owner);
        
        // Override results from an earlier check are cleared, so only this attribution's findings
        // are read below.
        sym.overriden.clear();
        sym.badOverrides.clear();
        ((Symbol.ClassSymbol)s).flags_field |= Flags.UNATTRIBUTED;

        owner.members().enter(sym);
        Attr attr = Attr.instance(context);  
        // Re-attributing the top-level class fills the symbol's override sets, from which only the
        // first entry of each is reported.
        attr.attribClass(0, (Symbol.ClassSymbol)s);

        if ( !sym.badOverrides.isEmpty() ) {
            Symbol override = (Symbol)sym.badOverrides.iterator().next();
            head = new PotentialNameClashes(override, locateDefinition(override), PotentialNameClashes.METHOD_METHODOVERRIDE_BAD, prev);
            prev = head;
        }

        if ( !sym.overriden.isEmpty() ) {
            Symbol override = (Symbol)sym.overriden.iterator().next();
            head = new PotentialNameClashes(override, locateDefinition(override), PotentialNameClashes.METHOD_METHODOVERRIDE, prev);
            prev = head;
        }

        return head;
  }

  /**
   * Compares argument type lists element by element; both must reach the empty sentinel, whose
   * tail is null, together. (int, String) against (int, String) gives true, while (int) against
   * (int, long) stops with one list left over and gives false.
   */
  boolean compareArgs(List args1, List args2) {
    while ( args1.tail != null && args2.tail != null && ((Type)args1.head).equals(args2.head) ) {
        args1 = args1.tail;
        args2 = args2.tail;
    }
    return args1.tail == null && args2.tail == null;
  }

  /**
   * Records every type of the same name in the owner's scope, classed as in-package or
   * nested-class by the owner's kind; with any other owner no record is made.
   */
  public PotentialNameClashes getClashesForClass(Tree.ClassDef clazz, String name, Symbol.ClassSymbol sym, Symbol owner) {
      Scope.Entry entries = owner.members().lookup(nameTable.fromString(name));
      
      if ( entries == null )
          return null;

      PotentialNameClashes last = null;
      PotentialNameClashes head = null;

      while ( entries.scope != null ) {
          if ( entries.sym.kind == Kinds.TYP ) {
            if ( owner instanceof Symbol.PackageSymbol)
                last = new PotentialNameClashes(entries.sym, locateDefinition(entries.sym), PotentialNameClashes.CLASS_CLASSINPKG, last);
            else if ( owner instanceof Symbol.ClassSymbol )
                last = new PotentialNameClashes(entries.sym, locateDefinition(entries.sym), PotentialNameClashes.CLASS_CLASSINCLASS, last);
            if ( head ==  null )
              head = last;
          }
          entries = entries.next();
      }
      return head;   
  }

  /**
   * Checks a planned method whose return type defaults to void.
   */
  public PotentialNameClashes getClashesForMethod(long flags, String name, List args, Symbol.ClassSymbol clazz) {
      return getClashesForMethod(flags, name, args, clazz, Symtab.instance(context).voidType);
  }

  public PotentialNameClashes getClashesForMethod(long flags, String name, List args, Symbol.ClassSymbol clazz, Type returnType) {
            
            // Builds a method symbol and a matching definition with no parameters and an empty
            // body, so that a method that does not exist yet can go through the full clash check.
            Symbol.MethodSymbol method = new Symbol.MethodSymbol(    flags,
                                                        nameTable.fromString(name),
                                                        new Type.MethodType(args,
                                                        returnType,
                                                        Type.emptyList,
                                                        Symtab.instance(context).methodClass),
                                                        clazz);
                                                        
            TreeMaker make = TreeMaker.instance(context);
            Tree.MethodDef md = make.MethodDef(new long[] {flags,0,0}, nameTable.fromString(name), null, Tree.emptyList, Tree.emptyList, Tree.emptyList, make.Block(0, Tree.emptyList));
            md.sym = method;
            return getClashesForMethod(md, name, method, clazz);
  }

  /**
   * Reports only the first same-named type found in the package, with no earlier record attached.
   */
  public PotentialNameClashes getClashes(String name, Symbol.PackageSymbol sym) {
      Scope.Entry entries = sym.members().lookup(nameTable.fromString(name));
      
      if ( entries == null )
          return null;

      PotentialNameClashes last = null;
      PotentialNameClashes head = null;

      while ( entries.scope != null ) {
          if ( entries.sym.kind == Kinds.TYP ) {
            return new PotentialNameClashes(entries.sym, locateDefinition(entries.sym), PotentialNameClashes.CLASS_CLASSINPKG, last);
          }
          entries = entries.next();
      }
      return head;   
  }

  // adds the tree to the class definition if it is not there yet
  private void addDefIfNeeded(Tree tree, Symbol.ClassSymbol clazz) {
      // The class tree is found through the environment kept at entry time; without one, nothing
      // is added.
      Env env = (Env)enter.classEnvs.get(clazz);
      if ( env != null ) {
        Tree.ClassDef cd = (Tree.ClassDef)env.tree;
        // Prepending only when absent keeps a repeated check from adding the same method twice.
        if ( !cd.defs.contains(tree))
              cd.defs = cd.defs.prepend(tree);
        
      }
  }

  /**
   * When set, class searches also collect qualified-name uses into the result.
   */
  boolean qNamesOnly = false;
  /**
   * Optional progress monitor; every progress call checks it for null first.
   */
  ProgressMonitor monitor;
  public void setQNamesOnly(boolean val) {
    qNamesOnly = val;
  }

  /**
   * Attributes only the given file, then collects local and exception data for the region from
   * (l1, c1) to (l2, c2). filesContainingName is replaced by that single file.
   */
  public LocalAndExcpData getLocalsAndExceptionData(String file, int l1, int c1, int l2, int c2) {
     Tree.TopLevel tree = parse(file);

     filesContainingName = new HashSet();
     filesContainingName.add(file);
     attribForUsages(filesContainingName);

     LocalAndExcpData ret = new LocalAndExcpData(l1, c1, l2, c2);
     
     ret.process(tree);

     return ret;
  }

  public void setProgressMonitor(ProgressMonitor m) {
      monitor = m;
  }
  
  /**
   * The range of the comment and string search follows visibility: public non-local symbols search
   * all directories, and other non-private non-local ones search limited by the package name.
   * Private or method-local symbols search only the declaring file.
   */
  public HashMap getNonCodeUses(Symbol sym, String name, String declSrcFile) {
      if (TreeUtils.isPublic(sym.flags_field)
            && !(sym.owner instanceof Symbol.MethodSymbol))
      {    
          return new ClassNameOnly(monitor).searchSrcDirsForCommentStringUses(srcDirs, name);
      } else if ( !TreeUtils.isPrivate(sym.flags_field)
                    && !(sym.owner instanceof Symbol.MethodSymbol) ) 
      {
          if (!(sym.owner instanceof Symbol.MethodSymbol) )
              return new ClassNameOnly(monitor).searchSrcDirsForCommentStringUses(srcDirs, TreeUtils.getFullPackageName(sym), name);
          else
              return new HashMap();
      } else {
          return new ClassNameOnly(monitor).searchSrcDirsForCommentStringUses(declSrcFile, srcDirs, name);
      }
  }
            
  /**
   * Returns the class name of a new-expression, or the name of an identifier or select that is not
   * a keyword such as this or super; otherwise null.
   */
  String realIdentifier(Tree node)  {

    if (node instanceof Tree.NewClass) {
        return TreeUtils.getNameString(((Tree.NewClass) node).clazz);
    }  else if ( ((node instanceof Tree.Ident)
                    && ((Keywords.instance(context).key(((Tree.Ident)node).name)
                    == Keywords.IDENTIFIER))))
      
    {
      return ((Tree.Ident)node).name.toString();
    } else if ((node instanceof Tree.Select
                  && ( Keywords
                    .instance(context)
                    .key(((Tree.Select)node).name))
                      == Keywords.IDENTIFIER))
    {
      return  ((Tree.Select)node).name.toString();
    }
    return null;
  }
  
  /**
   * True only after a method search whose method is not static and has overridden definitions.
   */
  public boolean methodOverrides() {
      return visitor instanceof FindMethodUsagesVisitor &&
             !((FindMethodUsagesVisitor)visitor).isStatic &&
              !((FindMethodUsagesVisitor)visitor).overridenDefs.isEmpty();
  }

  /**
   * Must follow a method search; with any other visitor it throws IllegalArgumentException.
   */
  public void considerOverridenMethods() {
      if (visitor instanceof FindMethodUsagesVisitor) {
          ((FindMethodUsagesVisitor)visitor).doClosure();
          return;
      }
      throw new IllegalArgumentException();
  }
  
  /**
   * Parses declSrcFile, so a declaration must have been located first; the visitor is reset before
   * and after.
   */
  public boolean isInnerClass(String className) {
    Tree root =  parse(declSrcFile);
    ClassDefVisitor  classDefVisitor  = new ClassDefVisitor();
    classDefVisitor.reset();
    classDefVisitor.process(root);

    boolean innerClass = classDefVisitor.isInnerClass(className);
    classDefVisitor.reset();
    return innerClass;
  }
  
  /**
   * Passed only to newly created method visitors; a reused visitor keeps its earlier setting.
   */
  private boolean stringCompare = false;
  public boolean isStringCompare() {
      return stringCompare;
  }
  public void setStringCompare(boolean stringCompare) {
      this.stringCompare = stringCompare;
  }
  /**
   * Returns the live cache, not a copy.
   */
  public ListBuffer getTrees() {
      return trees;
  }
  
}
