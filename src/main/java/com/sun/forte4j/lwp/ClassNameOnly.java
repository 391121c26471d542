/*
 * Builds PkgRootMetadata for a source root by walking its directories and passing each .java file
 * to JavaIdScanner, then answers name-usage queries against the result. processClasspathEntry is
 * the entry point; each search method calls it once per directory, from the last index to the
 * first, and merges the answers into one collection. A static cancel flag stops directory walks,
 * and an optional ProgressMonitor gets a step for each entry, directory and listed path.
 */
package com.sun.forte4j.lwp;

import com.sun.forte4j.refactor.ProgressMonitor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.openide.ErrorManager;

public class ClassNameOnly implements JavaParserConstants {
  private ClassFileParserLite cfParser = new ClassFileParserLite();
  private JavaIdScanner         jfParser = new JavaIdScanner();
  /**
   * Static, so setIsTaskCancelled reaches every instance; each constructor resets it to false,
   * which clears a pending cancellation.
   */
  private static boolean    isTaskCancelled   = false;

    ProgressMonitor monitor;

  /**
   * Synchronized on the instance, so calls on one object that share its scanner run one at a time.
   */
  public synchronized PkgRootMetadata processClasspathEntry(final File cp) throws IOException {
      PkgRootMetadata result;

      if (monitor != null) {
          monitor.fireProgressListenerStep();
      }

      result = Cache.getCPMetaData(cp);
      //the cached metadata is not used, the entry is always parsed again
      result = null;
      if (result != null) {
          return result;
      }
      result = new PkgRootMetadata(cp.getCanonicalPath());
      String arg = cp.getCanonicalPath();
      try {
          String ext = arg.toLowerCase();
          // Archives get empty metadata; the return still passes through the finally block, so
          // that empty result is saved to the cache.
          if (ext.endsWith(".jar") || ext.endsWith(".zip")) {
              return result;
          }
          File f = new File(arg);
          if (f.exists()) {
              if (f.isDirectory()) {
                  parseDirectory(f, result);
              } else {
                  // A plain file is processed only if its name ends in .java.
                  parse(arg, result);
              }
          }
      } catch (Exception e) { //continue
          System.err.println(new StringBuffer().append("Warning: Exception while preparsing: ")
			     .append(arg).toString());
          System.err.println(e.getMessage());
      } finally {
          // Runs on every path, including the archive return and after an exception, so partial
          // results are cached too.
          Cache.saveCPMetadata(cp, result);
      }
      return result;
  }

    //Recursive decend directories and parse the java files
  private void parseDirectory(File dir, PkgRootMetadata result) throws Exception {
      if (monitor != null) {
          monitor.fireProgressListenerStep();
      }

      File []files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
          // Checked before each entry; returning here leaves result holding whatever was parsed so
          // far.
          if (isTaskCancelled) {
              return;
          } else {
              File f;
              if ((f = files[i]).exists() && f.isDirectory())
                  parseDirectory(f, result);
              // Every entry, directories included, goes through parse, which keeps only names
              // ending in .java.
              parse(files[i].getPath(), result);
          }
      }
  }
  /**
   * Collects all listed files into one metadata; an exception stops the loop and returns what was
   * gathered so far.
   */
  public PkgRootMetadata parse(final ArrayList args) {
      PkgRootMetadata result = new PkgRootMetadata();
      try {
          for (int i = 0; i < args.size(); i++) {
		if (monitor != null) {
		   monitor.fireProgressListenerStep();
                }

              parse((String)args.get(i), result);
          }
      } catch (Exception e) {
          System.err.println(e.getMessage());
      }
      return result;
  }

  void parse(final String arg, PkgRootMetadata result) throws Exception {
      String ext = arg.toLowerCase();
      if (ext.endsWith(".java")) {
          // The canonical path is passed so that file URLs stored in the metadata are in one
          // consistent form.
          String url = new File(arg).getCanonicalPath();
          jfParser.parse(url, result);
      }
  }

  /**
   * One path per line; on an error, the lines read before it are returned.
   */
  private static ArrayList makeArgList(final String fileName) {
      ArrayList ret = new ArrayList();
      DataInputStream str = null;
      String s;
      try {
          str = new DataInputStream(new FileInputStream(new File(fileName)));
          while ((s = str.readLine()) != null) ret.add(s);
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          if (str != null) try {str.close();} catch (Exception e) {ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);}
      }
      return ret;
  }

  public HashSet searchSrcDirs(final String []dirs, final String name) {
      HashSet uses = new HashSet();
      // Each root adds its files that use name to one set, so a file reported by two roots appears
      // once.
      for (int i = dirs.length; i-- > 0;) {
          try {
              PkgRootMetadata prmd;
              if ((prmd = processClasspathEntry(new File(dirs[i]))) != null)
                  prmd.addURLUsingName(name, uses);
          } catch (Exception e) { //unlikely...
              e.printStackTrace();
          }
      }
      return uses;
  }

  public HashMap searchSrcDirsForCommentStringUses(final String []dirs, final String name) {
      HashMap uses = new HashMap();
      for (int i = dirs.length; i-- > 0;) {
          try {
              PkgRootMetadata prmd;
              if ((prmd = processClasspathEntry(new File(dirs[i]))) != null)
                  prmd.getNonCodeUses(name, uses);
          } catch (Exception e) { //unlikely...
              ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
          }
      }
      return uses;
  }

  public HashMap searchSrcDirsForCommentStringUses(final String file, final String []dirs, final String name) {
      HashMap uses = new HashMap();
      for (int i = dirs.length; i-- > 0;) {
          // Only the first matching directory, scanning from the end, is searched before the
          // break; the test is textual, so /src also matches /src2/A.java.
          if (file.startsWith(dirs[i])) {
              try {
                  PkgRootMetadata prmd;
                  if ((prmd = processClasspathEntry(new File(dirs[i]))) != null)
                      prmd.getNonCodeUsesInFile(name, file, uses);
              } catch (Exception e) { //unlikely...
                  ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
              }
              break;
          }
      }
      return uses;
  }

  public HashMap searchSrcDirsForCommentStringUses(final String []dirs, final String packageName, final String name) {
      HashMap uses = new HashMap();
      for (int i = dirs.length; i-- > 0;) {
          try {
              PkgRootMetadata prmd;
              if ((prmd = processClasspathEntry(new File(dirs[i]))) != null)
                  prmd.getNonCodeUses(name, packageName, uses);
          } catch (Exception e) { //unlikely...
              ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
          }
      }
      return uses;
  }

  public static void main(String []args) throws Throwable {
      PkgRootMetadata prmd;
      // An argument like @list.txt reads the file paths from list.txt; otherwise the argument is
      // treated as a root, and ids are then read from standard input until end of input.
      if (args[0].charAt(0) == '@')
          prmd = new ClassNameOnly().parse(makeArgList(args[0].substring(1)));
      else
          prmd = new ClassNameOnly().processClasspathEntry(new File(args[0]));
      HashSet uses = new HashSet();
      while (true) {
          // The same set is reused, so it is cleared before each query.
          uses.clear();
          DataInputStream str = new DataInputStream(System.in);
          System.out.print("Enter id: ");
          System.out.flush();
          String s;
          if ((s = str.readLine()) == null) {
              break;
          }
          prmd.addURLUsingName(s, uses);
          Iterator iter=uses.iterator();
          while (iter.hasNext())
              System.out.println(new StringBuffer().append("   ").append(iter.next()).toString());
          System.out.println(new StringBuffer().append(s).append(" is used in: ").append(uses.size()).append(" files.").toString());
      }
  }

  public ClassNameOnly() {
      isTaskCancelled = false;
  }

  public ClassNameOnly(ProgressMonitor m) {
      isTaskCancelled = false;
      monitor = m;
  }

  public static void setIsTaskCancelled(boolean isTaskCancelled) {
      ClassNameOnly.isTaskCancelled = isTaskCancelled;
  }
}
