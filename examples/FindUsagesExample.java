/*
 * Command-line driver: it turns the arguments into canonical paths and numbers, and asks a
 * FindUsages instance built over the single source folder for the usages of the declaration at the
 * given line and column. It then prints each file that holds usages, followed by the line and
 * column of each use, decoded from the position of that use's tree.
 */
import com.sun.forte4j.refactor.FindUsages;
import com.sun.forte4j.refactor.FindUsagesResult;
import com.sun.studio.tools.javac.v8.tree.Tree;
import com.sun.studio.tools.javac.v8.util.Position;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/** Prints the usages of the declaration at a line and column: FindUsagesExample <source folder> <file> <line> <column> */
public class FindUsagesExample {
    public static void main(String[] args) throws Exception {
        String root = new File(args[0]).getCanonicalPath();
        String file = new File(args[1]).getCanonicalPath();
        String[] srcDirs = { root };
        // The running JVM's own class path serves as the class path for resolving references.
        FindUsages finder = FindUsages.getInstance(root, System.getProperty("java.class.path"), srcDirs);
        FindUsagesResult result = finder.findUsages(srcDirs, file, Integer.parseInt(args[2]),
                                                    Integer.parseInt(args[3]), FindUsagesResult.ANY);
        if (result == null) {
            System.out.println("No declaration there.");
            return;
        }
        System.out.println("Usages of " + result.declarationName + ":");
        for (Iterator files = result.uses.keySet().iterator(); files.hasNext();) {
            String f = (String) files.next();
            System.out.println(f);
            // Each value of uses is itself a map whose keys are the using trees; its values are
            // not read here.
            for (Iterator trees = ((Map) result.uses.get(f)).keySet().iterator(); trees.hasNext();) {
                int pos = ((Tree) trees.next()).pos;
                System.out.println("  line " + Position.line(pos) + ", column " + Position.column(pos));
            }
        }
    }
}
