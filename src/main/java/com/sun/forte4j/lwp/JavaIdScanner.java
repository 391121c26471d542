package com.sun.forte4j.lwp;

import com.sun.studio.tools.javac.v8.util.Position;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.openide.ErrorManager;

/**
 * Lightweight Java scanner. It only collects the package name, the
 * top-level class and interface declarations and the identifier uses
 * of a source file and hands them over to the package root metadata.
 */
public class JavaIdScanner implements JavaParserConstants {
    
    final JavaCharStream       str;
    final CustomTokenManager   tm;

    public JavaIdScanner() {
        str = new JavaCharStream(System.in, 0, 1);
        tm = new CustomTokenManager(str, this);
    }

    /** Current file being parsed. */
    String curFile;
    long   timeStamp;

    /** Store the derived data in local list 
     *  and pass the list to repository after scanning process is completed.
     */
    private ArrayList dataList;
    private HashSet uses;
    private HashMap commentStringUses;

    /** Scans the given file. */
    public synchronized void parse (String fileName, PkgRootMetadata result) {
        parse (fileName, null, result);
    }

    /** Scans the given file, reading it from input if that is not null. */
    public synchronized void parse (String fileName, Reader input, PkgRootMetadata result) {
        try {
            curFile = fileName;
            File file = new File(fileName);
            if (!file.exists())
                return;
            timeStamp = file.lastModified();

            if (input == null)
                input = new BufferedReader (new FileReader (file));
            str.ReInit(input);
            tm.ReInit(str);
            scanForIds(result);
        } catch (Throwable e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        } finally {
            // close the reader so that the file stream is released at once
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                }
            }
        }
    }
    
    /** Scans the given stream as the content of the given file.
     *  The stream is closed afterwards.
     */
    public synchronized void parse (InputStream input, String file, PkgRootMetadata result) {
        curFile = file;
        try {
            timeStamp = new File(file).lastModified();
            str.ReInit(new BufferedReader (new InputStreamReader (input)));
            tm.ReInit(str);
            scanForIds(result);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        } finally {
            curFile = null;
            // close the stream so that it is released at once
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                }
            }
        }
    }

    void scanForIds(PkgRootMetadata result) {
        uses = new HashSet ();
        commentStringUses = new HashMap();
        dataList = new ArrayList();
        
        getPackageName(result);
        topLevelClassNames (result);
        result.addRawData(curFile, timeStamp, packageName.toString(), dataList, uses, commentStringUses);
    }

    /** Concatenated package name. */
    final StringBuffer packageName = new StringBuffer();

    /**
      PackageStatement : 
               [package QualId ;]
    **/
    String getPackageName(PkgRootMetadata result) {
        packageName.setLength(0);
        if (tm.getNextTokenKind() != PACKAGE)
            return "";
        if (tm.getNextTokenKind() == IDENTIFIER) {
            packageName.append(str.GetImage());
            addUse(str.GetImage());
        }
        for ( ; tm.getNextTokenKind() == DOT; ) {
            packageName.append('.');
            if (tm.getNextTokenKind() == IDENTIFIER) {
                packageName.append(str.GetImage());
                addUse(str.GetImage());
            }
        }
        // skip the semicolon
        tm.getNextTokenKind();
        return packageName.toString();
    }

    /**
     * Skips modifiers and returns their ModifierSet bits.
       AbstractModifier: abstract
       PrivateModifier: private
       ProtectedModifier: protected
       PublicModifier: public
       FinalModifier: final
       NativeModifier: native
       StaticModifier: static
       SynchronizedModifier: synchronized
       TransientModifier: transient
       VolatileModifier: volatile
       StrictfpModifier: strictfp
     */
    int matchModifiers() {
        int modifiers = 0;
      loop:
        for (;;) {
            switch (tm.jjmatchedKind) {
            case ABSTRACT: modifiers |= ModifierSet.ABSTRACT; break;
            case PRIVATE: modifiers |= ModifierSet.PRIVATE; break;
            case PROTECTED: modifiers |= ModifierSet.PROTECTED; break;
            case PUBLIC: modifiers |= ModifierSet.PUBLIC; break;
            case FINAL: modifiers |= ModifierSet.FINAL; break;
            case NATIVE: modifiers |= ModifierSet.NATIVE; break;
            case STATIC: modifiers |= ModifierSet.STATIC; break;
            case SYNCHRONIZED: modifiers |= ModifierSet.SYNCHRONIZED; break;
            case TRANSIENT: modifiers |= ModifierSet.TRANSIENT; break;
            case VOLATILE: modifiers |= ModifierSet.VOLATILE; break;
            case STRICTFP: modifiers |= ModifierSet.STRICTFP; break;
            default:   break loop;
            }
            tm.getNextTokenKind();
        }
        return modifiers;
    }

    /**
      Main loop
    **/
    void topLevelClassNames(PkgRootMetadata result) {
        for (;;) { 

            int modifiers = matchModifiers();

            switch (tm.jjmatchedKind) {
            case EOF: return;
            case CLASS: 
                if (!matchClass("", false, result, modifiers))
                    return;
                break;
            case INTERFACE: 
                if (!matchClass("", true, result, modifiers))
                    return;
                break;
            case IDENTIFIER: addUse(str.GetImage());
                tm.getNextTokenKind();break;
            default:
                tm.getNextTokenKind();break;
            }
        }
    }

    /**
      ClassDeclaration : Modifiers class Name [extends Name] {implements Names} Block
      InterfaceDeclaration : Modifiers interface Name [extends Names] Block

      match a class/interface definition.
     */
    boolean matchClass(String qualifier, boolean isInterface, PkgRootMetadata result, int modifiers) {
        // Super classes remain null for interfaces.
        ClassMetadata data = new ClassMetadata();
        data.modifiers = modifiers;
        dataList.add(data);

        for ( ; tm.getNextTokenKind() == IDENTIFIER; ) {
            String curClassName = qualifier + str.GetImage();
            data.className = curClassName;

            if (packageName.length() != 0) // top-level qualifier
                computeSuper(packageName + "." + curClassName, isInterface, result, data);
            else
                computeSuper(curClassName, isInterface, result, data);
            // skip the class body
            matchBraces(curClassName + "$", result);
            return true;
        }
        return true;
    }

    void computeSuper(String curClassName, boolean isInterface, PkgRootMetadata result, ClassMetadata data) {
        // default semantics : either extends a class or implements some interfaces
        tm.getNextTokenKind();

        String superClass = null;
        boolean implementsClause = false;

        try {
            // extends
            do {
                switch (tm.jjmatchedKind) {
                case EXTENDS: break;
                case IMPLEMENTS: implementsClause = true;
                    // pre-fill the interfaces
                    data.superInterfaces = new ArrayList();
                    if (!isInterface && superClass == null)
                        data.superClass = "java.lang.Object";
                    break;
                default: return;
                 }
                if (isInterface)
                    data.superInterfaces = new ArrayList();

                for ( ; tm.getNextTokenKind() == IDENTIFIER; ) {
                    addUse(superClass = str.GetImage());
                    superClass = matchQualId(superClass, result);
                    if (isInterface || implementsClause) {
                        data.superInterfaces.add(superClass);
                    } else {
                        data.superClass = superClass;
                    }
                    addUse(superClass);
                    if (tm.jjmatchedKind != COMMA)
                        break;
                }
            } while (tm.jjmatchedKind != LBRACE);
        } catch (Throwable t) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, t);
        } finally {
            if (!isInterface && data.superClass == null)
                data.superClass = "java.lang.Object"; // Cannot have null superClass.
        }
    }

    /** Skips from the first opening { to the matching }, recording identifier uses.
     */
    void matchBraces(String innerClassQualifier, PkgRootMetadata result) {
        int cnt = 0;
        do {
            switch (tm.jjmatchedKind) {
            case DOT:
                // record the identifier after DOT as use if it is not CLASS
                if (tm.getNextTokenKind() == CLASS ||
                    tm.jjmatchedKind != IDENTIFIER)
                    continue;
                // fall through
            case IDENTIFIER: 
                addUse(str.GetImage());
                break;
            case LBRACE: cnt++; break;
            case RBRACE: if (--cnt <= 0) {tm.getNextTokenKind();return;} break;
            }
        } while (tm.getNextTokenKind() != EOF);
    }

    String matchQualId(String id, PkgRootMetadata result) {
        for ( ; ; ) {
            switch (tm.getNextTokenKind()) {
            case DOT:
                if (tm.getNextTokenKind() == IDENTIFIER) {
                    String tmp;
                    addUse(tmp = str.GetImage());
                    id = id + "." + tmp;
                }
                break;
            default: return id;
            }
        }
    }

    /** Records an identifier use. */
    void addUse(String id) {
        uses.add(id);
    }
    
    void addUseInCommentOrStringLiteral() {
        String s = str.GetImage();
        int l = str.getBeginLine();
        int c = str.getBeginColumn();
        ArrayList al = (ArrayList)commentStringUses.get(s);
        if (al == null)
            commentStringUses.put(s, al = new ArrayList());
        al.add(new Integer(Position.make(l, c)));
    }

}
