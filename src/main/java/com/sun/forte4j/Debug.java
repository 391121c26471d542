/*
 * Provides switchable debug logging for the module, driven by system properties and an optional
 * properties file that names the classes and packages allowed to log. The static initializer loads
 * that allow-list, then `initializeOut` picks the shared `out` writer and fetches the
 * `ErrorManager`; every later method writes through those two. Most `debugX` methods first pass
 * `isAllowed`, build a multi-line or comma-separated record, and hand it to `debug`, which checks
 * `isAllowed` again before printing. The `logX` variants pass a null discriminator, so they print
 * whenever global debugging is on.
 */
package com.sun.forte4j;

import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.openide.ErrorManager;
import org.openide.filesystems.FileAttributeEvent;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataObject;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/** Set of debugging tools and macros
 */
public class Debug {
    public static final String BASE_DEBUG_PACKAGE = "com.sun.forte4j";
    
    public static final String OUTPUT_TAB_NAME = "Studio Refactor Debug";
    public static final String IGNORED_EXCEPTION = "Ignored Exception";
    
    
    /**
     * Starts as the writer of `InputOutput.NULL` and is replaced only by `initializeOut` when
     * debugging is enabled at that moment, so turning the flag on later does not redirect output
     * on its own.
     */
    public static PrintWriter out = InputOutput.NULL.getOut();
    /**
     * Stays null until `initializeOut` runs from the static initializer; the notify methods below
     * depend on it being set.
     */
    public static ErrorManager errorManager;
    
    private static InputOutput inputOutput;
    /**
     * Supplies the first column of each `verboseDebug` line, so lines from different threads can
     * be put back in order.
     */
    private static final AtomicInteger logSequence = new AtomicInteger();
    /**
     * Numbers each throwable passed as a scope, and the same number goes into the `ErrorManager`
     * annotation as "SEQ=n", linking that report to its log line.
     */
    private static final AtomicInteger exceptionSequence = new AtomicInteger();
    /**
     * Taken at class load, so every elapsed-time column is in milliseconds since `Debug` was first
     * used.
     */
    private static long epoch = System.currentTimeMillis();
    
    /**
     * These two flags gate `debugLoaderUsage` and `debugDataObjectInit` in addition to
     * `isAllowed`.
     */
    private static boolean _logLoaderUsage = false;
    private static boolean _logDataObjectInit = false;
    
    // keys are short class names or short package names that are enabled for debugging
    private static Map allowed = new HashMap();
    
    static { // static first, then init...
        try {
            // No path, or a blank one, leaves the allow-list empty, in which case `isAllowed`
            // rejects every non-null discriminator.
            String filename = System.getProperty("studio.refactor.debug.file");
            if ((null == filename) || (filename.trim().length() == 0)) {
                // do nothing...
            } else {
                Properties props = new Properties();
                InputStream in = new BufferedInputStream(new FileInputStream(filename));
                try {
                    props.load(in);
                } finally {
                    // The stream is closed in `finally` so it is released even when `load` throws;
                    // that `IOException` still reaches the outer catch.
                    in.close();
                }
                Enumeration keys = props.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    // Every property key becomes an allow-list entry and its value is ignored, so
                    // a file line such as ".refactor" or "Foo" is enough to enable that package or
                    // class.
                    allowed.put(key, new Boolean(true));
                    System.out.println("Enabling debug messages for \"" + key + "\"");
                }
            }
        }
        catch (IOException ioe) {
            // A missing or unreadable file is reported on the console but does not stop class
            // initialization, so `initializeOut` still runs.
            System.out.println("Failure loading [studio.refactor.debug.file]: " + ioe);
        }
        initializeOut();
    }
    
    
    
    /** Do not instantiate this class
     */
    private Debug() {
        // don't instantiate me
    }
    
    
    
    /**
     * Reads the system property on each call, so the global switch can change at run time, unlike
     * the choice of `out`.
     */
    public static boolean isEnabled() {
        return Boolean.getBoolean("studio.refactor.debug");
    }
    
    /**
     * Output goes to System.out if "studio.refactor.debug.usesystemout" is set, otherwise to
     * System.err if "studio.refactor.debug.usesystemerr" is set, otherwise to a new output tab;
     * the System.out flag wins when both are set.
     */
    static void initializeOut() {
        if (isEnabled()) {
            if (java.lang.Boolean.getBoolean("studio.refactor.debug.usesystemout")) {
                out = new PrintWriter(System.out, true);
                out.println("JATO module debug enabled on System.out");
            } else if (java.lang.Boolean.getBoolean("studio.refactor.debug.usesystemerr")) {
                out = new PrintWriter(System.err, true);
                out.println("Studio Refactor debug enabled on System.err");
            } else {
                // Passing true asks the provider for a fresh tab named `OUTPUT_TAB_NAME`, and
                // `inputOutput` is set only on this branch, so `getInputOutput` returns null
                // otherwise.
                inputOutput = IOProvider.getDefault().getIO(OUTPUT_TAB_NAME, true);
                inputOutput.setFocusTaken(true);
                out = inputOutput.getOut();
            }
        }
        
        // Set whether or not debugging is on, because `notImplemented` uses it unconditionally.
        errorManager = ErrorManager.getDefault();
        
        if (isEnabled()) {
            if (_logLoaderUsage) {out.println("logLoaderUsage enabled");}
            if (_logDataObjectInit) {out.println("logDataObjectInit enabled");}
        }
    }
    
    public static InputOutput getInputOutput() {
        return inputOutput;
    }
    
    
    
    /**
     * The checks run in order: the global flag, then null (always allowed), then an empty list
     * (nothing allowed). After that, strings need an exact key, and other objects or `Class`
     * values match on their short class name or short package name.
     */
    public static boolean isAllowed(Object discriminator) {
        if (! isEnabled()) {return false;} // globally turned off
        if (null == discriminator) {return true;} // everything is allowed
        if (allowed.size() == 0) {return false;} // nothing is allowed
        
        // Only true for a String discriminator, since no other class can be assigned from
        // String.class.
        if (discriminator.getClass().isAssignableFrom(String.class)) {
            // look for exact match
            return (null != allowed.get(discriminator));
        }
        
        Class temp = discriminator.getClass();
        // A `Class` argument is treated as the class itself, so passing `Foo.class` and passing a
        // `Foo` instance match the same keys.
        if (temp == Class.class) {temp = (Class) discriminator;}
        
        // look for short name of this class
        if (allowed.get(getShortName(temp)) != null) {return true;}
        
        // look for short package name of this class
        return (null != allowed.get(getShortPackageName(temp)));
    }
    
    protected static String getShortName(Class clazz) {
        // Strips the package prefix and its dot. For example, "com.sun.forte4j.refactor.Foo" with
        // a 24-character package gives "Foo", and a nested class keeps its "Outer$Inner" form.
        return clazz.getName().substring(clazz.getPackage().getName().length() + 1);
    }
    
    /**
     * Inside the base package, the base prefix is removed but the leading dot is kept:
     * "com.sun.forte4j.refactor" gives ".refactor", the base package itself gives ".", and a class
     * such as org.openide.loaders.X gives "org.openide.loaders" unchanged.
     */
    protected static String getShortPackageName(Class clazz) {
        if (clazz.getPackage().getName().startsWith(BASE_DEBUG_PACKAGE)) {
            String packageName = clazz.getPackage().getName();
            if (packageName.length() <= BASE_DEBUG_PACKAGE.length()) {return ".";}
            else {return packageName.substring(BASE_DEBUG_PACKAGE.length());}
        } else {
            return clazz.getPackage().getName();
        }
    }
    
    /**
     * Each verbose helper uses `where` as both discriminator and category and passes the method
     * name as the subcategory, so the line shows the caller's package, class and method followed
     * by a phase word.
     */
    public static void verboseWithin(Object where, String method, Object scope) {
        verboseDebug(where, where, method, scope, "within");
    }
    
    public static void verboseWithin(Object where, String method) {
        verboseDebug(where, where, method, null, "within");
    }
    
    public static void verboseWithin(Object where, String method, String message) {
        verboseDebug(where, where, method, null, "within: " + message);
    }
    
    public static void verboseCalling(Object where, String method, Object scope, String nextMethod) {
        verboseDebug(where, where, method, scope, "calling-" + nextMethod);
    }
    
    public static void verboseCalling(Object where, String method, String nextMethod) {
        verboseDebug(where, where, method, null, "calling-" + nextMethod);
    }
    
    public static void verboseBegin(Object where, String method, Object scope) {
        verboseDebug(where, where, method, scope, "begin");
    }
    
    public static void verboseBegin(Object where, String method) {
        verboseDebug(where, where, method, null, "begin");
    }
    

    public static void verboseBefore(Object where, String method, Object scope, String blockingMethod) {
        verboseDebug(where, where, method, scope, "before-" + blockingMethod);
    }
    
    public static void verboseBefore(Object where, String method, String blockingMethod) {
        verboseDebug(where, where, method, null, "before-" + blockingMethod);
    }
    
    public static void verboseEnd(Object where, String method, Object scope) {
        verboseDebug(where, where, method, scope, "end");
    }
    
    public static void verboseEnd(Object where, String method) {
        verboseDebug(where, where, method, null, "end");
    }
    
    public static void verboseAfter(Object where, String method, Object scope, String blockingMethod) {
        verboseDebug(where, where, method, scope, "after-" + blockingMethod);
    }
    
    public static void verboseAfter(Object where, String method, String blockingMethod) {
        verboseDebug(where, where, method, null, "after-" + blockingMethod);
    }
    
    /* Common formatter behind the verbose[a-z]+ methods above: writes one
       comma-separated line with sequence, discriminator, category, subcategory,
       timing, thread and scope details followed by the message.
     */

    
    public static void verboseDebug(Object discriminator, Object category, 
                                    Object subcategory, Object scope, String message) {
        // Returns before any formatting work when the record would be dropped anyway.
        if (! isAllowed(discriminator)) {return;}
        StringBuffer temp = new StringBuffer("" + logSequence.getAndIncrement() + ",");

        if (null == discriminator) {
            temp.append("-,");
        } else if (String.class.isAssignableFrom(discriminator.getClass())) {
            temp.append(discriminator + ",");
        } else if (Class.class.isAssignableFrom(discriminator.getClass())) {
            // The discriminator column holds the short package name while the category and
            // subcategory columns below hold short class names. So `verboseBegin(this, "run")` in
            // com.sun.forte4j.refactor.Foo starts its line with "n,.refactor,Foo,run,".
            temp.append(getShortPackageName((Class) discriminator) + ",");
        } else {
            temp.append(getShortPackageName(discriminator.getClass()) + ",");            
        }
        
        if (null == category) {
            temp.append("-,");
        } else if (String.class.isAssignableFrom(category.getClass())) {
            temp.append(category + ",");
        } else if (Class.class.isAssignableFrom(category.getClass())) {
            temp.append(getShortName((Class) category) + ",");
        } else {
            temp.append(getShortName(category.getClass()) + ",");
        }

        if (null == subcategory) {
            temp.append("-,");
    } else if (String.class.isAssignableFrom(subcategory.getClass())) {
            temp.append(subcategory + ",");
        } else if (Class.class.isAssignableFrom(subcategory.getClass())) {
            temp.append(getShortName((Class) subcategory) + ",");
        } else {
            temp.append(getShortName(subcategory.getClass()) + ",");
        }

        temp.append("" + (System.currentTimeMillis() - epoch) + ",");
        // Thread name, priority and identity hash together let interleaved lines from different
        // threads be told apart.
        temp.append(Thread.currentThread().getName() + ",");
        temp.append(Thread.currentThread().getPriority() + ",");
        temp.append(Thread.currentThread().hashCode() + ",");
        
        if (null == scope) {
            temp.append("-,");
        } else if (DataObject.class.isAssignableFrom(scope.getClass())) {
            // For a `DataObject`, the column is its short class name plus "=" and the object's
            // name.
            temp.append(getShortName(scope.getClass()) + "=" + ((DataObject) scope).getName() + ","); 
        } else if (EventObject.class.isAssignableFrom(scope.getClass())) {
            temp.append(getShortName(scope.getClass()) + ":" + scope + ":" + 
                        ((EventObject) scope).getSource() + ",");
        } else if (Throwable.class.isAssignableFrom(scope.getClass())) {
            int sequence = exceptionSequence.getAndIncrement();
            temp.append(getShortName(scope.getClass()) + ":" + sequence + ":" + 
                        scope + ",");
            // Besides logging, a throwable scope is also reported to the `ErrorManager`, annotated
            // with its sequence number and the message.
            errorManager.notify(errorManager.annotate((Throwable) scope, "SEQ=" + sequence + ";" + message));
        } else {
            temp.append(scope + ",");
        }

        temp.append(message);

        debug(discriminator, temp.toString());
    }

    
    /**
     * Every formatted record ends up here, and the repeated `isAllowed` check also lets callers
     * log plain strings directly.
     */
    public static void debug(Object discriminator, String msg) {
        if (isAllowed(discriminator)) {out.println(msg);}
    }
    
    /**
     * Shared by the multi-line records: elapsed milliseconds, thread name, priority and hash, each
     * on its own tab-indented line.
     */
    protected static String logThreadContext() {
        return "\n\tmark:   " + (System.currentTimeMillis() - epoch) +
        "\n\tTName:  " + Thread.currentThread().getName() +
        "\n\tTPrio:  " + Thread.currentThread().getPriority() +
        "\n\tTHash:  " + Thread.currentThread().hashCode();
    }
    
    
    
    public static void debugPropertyChange(Object discriminator, Object receiver, PropertyChangeEvent event) {
        if (! isAllowed(discriminator)) {return;}
        StringBuffer temp = new StringBuffer();
        // Builds stack traces in memory so they can be added to the same record instead of being
        // printed separately.
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(byteOutputStream);
        try {
            temp.append("\nProperty change:");
            temp.append(logThreadContext());
            temp.append("\n\tProperty:  " + event.getPropertyName());
            
            // Array values are passed to `StringTokenizer2.delimitedString` with a comma; any
            // other value goes through string concatenation.
            if (event.getOldValue() instanceof Object[]) {
                temp.append("\n\tOld Value: " + StringTokenizer2.delimitedString((Object []) event.getOldValue(), ","));
            } else {
                temp.append("\n\tOld Value: " + event.getOldValue());
            }
            
            if (event.getNewValue() instanceof Object[]) {
                temp.append("\n\tNew Value: " + StringTokenizer2.delimitedString((Object []) event.getNewValue(), ","));
            } else {
                temp.append("\n\tNew Value: " + event.getNewValue());
            }
            
            // The value-type line is based on the old value only, and it is left out when the old
            // value is null.
            if (event.getOldValue() != null && event.getOldValue().getClass().isArray()) {
                temp.append("\n\tValue Type: ARRAY of " + event.getOldValue().getClass().getComponentType());
            } else if (event.getOldValue() != null) {
                temp.append("\n\tValue Type: " + event.getOldValue().getClass());
            }
            
            // A `toString` on the receiver that throws is recorded with its stack trace instead of
            // aborting, so the rest of the record is still built.
            try {
                temp.append("\n\tReceiver:  " + receiver);
            } catch (Exception e) {
                temp.append("\n\tReceiver:  SEE EXCEPTION");
                temp.append("\n\tException:    " + e.toString());
                e.printStackTrace(pw);
                pw.flush();
                temp.append(byteOutputStream.toString());
            }
            
            try {
                temp.append("\n\tSource:    " + event.getSource());
            } catch (Exception e) {
                temp.append("\n\tSource:  SEE EXCEPTION");
                temp.append("\n\tException:    " + e.toString());
                // Clears any trace kept from the receiver block so that this trace is not preceded
                // by it.
                byteOutputStream.reset();
                e.printStackTrace(pw);
                pw.flush();
                temp.append(byteOutputStream.toString());
            }
        }
        catch (Exception e) {
            // If anything else fails, the exception is logged separately and whatever part of the
            // record was built is still printed after the `finally`.
            logDebugException("logPropertyChange caught exception", e, true);
        }
        finally {
            pw.close();
        }
        debug(discriminator, temp.toString());
       
    }
    
    
    
    public static void logPropertyChange(Object receiver, PropertyChangeEvent event) {
        debugPropertyChange(null, receiver, event);
    }
    
    
    
    public static void debugFileEvent(Object discriminator, Object receiver, FileEvent event) {
        if (! isAllowed(discriminator)) {return;}
        StringBuffer temp = new StringBuffer();
        temp.append("\nFile change:");
        temp.append(logThreadContext());
        temp.append("\n\tSource:    " + event.getSource());
        temp.append("\n\tReceiver:  " + receiver);
        temp.append("\n\tEvent Class:  " + event.getClass().getName());
        temp.append("\n\tFile ext: " + event.getFile().getNameExt());
        temp.append("\n\tTime: " + event.getTime());
        temp.append("\n\tExpected: " + event.isExpected());
        if (event instanceof FileRenameEvent) {
            temp.append("\n\tOld Name:  " + ((FileRenameEvent) event).getName());
            temp.append("\n\tOld Extension:  " + ((FileRenameEvent) event).getExt());
        }
        if (event instanceof FileAttributeEvent) {
            temp.append("\n\tAttribute Name:  " + ((FileAttributeEvent) event).getName());
            temp.append("\n\tOld Value:  " + ((FileAttributeEvent) event).getOldValue());
            temp.append("\n\tNew Value:  " + ((FileAttributeEvent) event).getNewValue());
        }
        debug(discriminator, temp.toString());
    }
    
    
    public static void logFileEvent(Object receiver, FileEvent event) {
        debugFileEvent(null, receiver, event);
    }
    
    
    
    public static void debugLoaderUsage(Object discriminator, DataLoader loader, int useCounter, FileObject fo, String operation) {
        // Checked before `isAllowed`, so this record also needs its own flag, even when called
        // through `logLoaderUsage` with a null discriminator.
        if (! _logLoaderUsage) {return;} //not enabled
        if (! isAllowed(discriminator)) {return;} // not allowed
        StringBuffer temp = new StringBuffer();
        temp.append("\nData Loader Usage:");
        temp.append(logThreadContext());
        temp.append("\n\tLoader:    " + loader.getClass().getName());
        temp.append("\n\tUsage Counter:  " + useCounter);
        temp.append("\n\tFile Name:  " + fo.getNameExt());
        if (operation != null) {
            temp.append("\n\tOperaton:  " + operation);
        }
        debug(discriminator, temp.toString());
    }
    
    
    
    public static void logLoaderUsage(DataLoader loader, int useCounter, FileObject fo, String operation) {
        debugLoaderUsage(null, loader, useCounter, fo, operation);
    }
    
    
    
    public static void debugFileDetails(Object discriminator, FileObject fo) {
        if (! isAllowed(discriminator)) {return;}
        StringBuffer temp = new StringBuffer();
        temp.append("\nFile Object details:");
        temp.append(logThreadContext());
        temp.append("\n\tgetName:    " + fo.getName());
        temp.append("\n\tgetNameExt:    " + fo.getNameExt());
        // Prints the package path with '/' separators, both without and with the '.'-joined
        // extension.
        temp.append("\n\tgetPackageName(/):    " + fo.getPackageName('/'));
        temp.append("\n\tgetPackageNameExt(/):    " + fo.getPackageNameExt('/', '.'));
        debug(discriminator, temp.toString());
    }
    
    public static void logFileDetails(FileObject fo) {
        debugFileDetails(null, fo);
    }
    
    
    
    public static void debugDataObjectInit(Object discriminator, DataObject dob, FileObject fo) {
        // Gated by `_logDataObjectInit` in the same way that loader usage is gated by its flag.
        if (! _logDataObjectInit) {return;} //not enabled
        if (! isAllowed(discriminator)) {return;} // not allowed
        StringBuffer temp = new StringBuffer();
        temp.append("\nDataObject initialized:");
        temp.append(logThreadContext());
        temp.append("\n\tDataObject:    " + dob.getName());
        temp.append("\n\tFileObject:    " + fo.getNameExt());
        debug(discriminator, temp.toString());
    }
    
    
    
    public static void logDataObjectInit(DataObject dob, FileObject fo) {
        debugDataObjectInit(null, dob, fo);
    }
    
    
    
    /**
     * Writes to `out` without checking `isAllowed` or `isEnabled`, so its destination is whatever
     * `initializeOut` chose.
     */
    public static void logDebugException(String note, Throwable e, boolean stackTrace) {
        StringBuffer temp = new StringBuffer();
        temp.append("\nException log:");
        temp.append(logThreadContext());
        temp.append("\n\tNote:    " + note);
        temp.append("\n\tException:    " + e.toString());
        out.println(temp.toString());
        
        if (stackTrace) {
            e.printStackTrace(out);
        }
    }
    
    
    
    /**
     * Only the runtime class of `clazz` is printed, so callers pass an instance, usually `this`,
     * rather than a `Class`.
     */
    public static void logError(Object clazz, String context, String msg) {
        StringBuffer temp = new StringBuffer();
        temp.append("\nERROR log: - Fix This");
        temp.append("\n\tClass:    " + clazz.getClass().getName());
        temp.append("\n\tContext:    " + context);
        temp.append("\n\tMessage:    " + msg);
        out.println(temp.toString());
    }
    
    
    
    public static void notImplemented(Object clazz, String context, String msg) {
        StringBuffer temp = new StringBuffer();
        temp.append("\nNot Implemented Yet: - Fix This");
        temp.append("\n\tClass:    " + clazz.getClass().getName());
        temp.append("\n\tContext:    " + context);
        // Reported through the `ErrorManager` whatever the debug flag says, with `msg` carried in
        // a new RuntimeException and the class and context in the annotation.
        errorManager.notify(errorManager.annotate(new RuntimeException(msg), temp.toString()));
    }
    
    
    
    public static void debugNotify(Throwable e) {
        // These notifies are silent unless debugging is globally on, and they ignore the
        // allow-list.
        if (isEnabled()) {errorManager.notify(errorManager.annotate(e, "[DEBUG-only exception]"));}
    }
    
    
    
    public static void debugNotify(Throwable e, String message) {
        if (isEnabled()) {errorManager.notify(errorManager.annotate(e, message));}
    }
    
    public static void dumpObject(Object object) {
        out.println("--- BEGIN OBJECT DUMP ---");
        out.println("    Object: " + object);
        try {
            // Returning here still runs the `finally`, so a null object prints BEGIN, "Object:
            // null" and END.
            if (object == null) {return;}

            Class clazz = object.getClass();
            // Only fields declared by the runtime class are listed; inherited fields are not.
            Field[] fields = clazz.getDeclaredFields();
            // A TreeMap prints the fields sorted by name, and a field that cannot be read is shown
            // with its exception as the value.
            Map fieldMap = new TreeMap();
            
            for (int i = 0; i < fields.length; i++) {
                // If this call itself throws, the outer catch reports it and the dump stops there,
                // while the END marker is still printed by `finally`.
                fields[i].setAccessible(true);
                try {
                    fieldMap.put(fields[i].getName(), fields[i].get(object));
                } catch (Exception e) {
                    fieldMap.put(fields[i].getName(), e);
                }
            }
            
            out.println("OBJECT FIELDS:");
            Iterator i = fieldMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                out.println("  " + entry.getKey() + " = " + entry.getValue());
            }
        } 
        catch (Throwable e) {
            out.println("Exception dumping object");
            e.printStackTrace(out);
        } 
        finally {
            out.println("--- END OBJECT DUMP ---");
        }
    }

}
