/*
 * Sample source: m has a try with an empty finally, then an if decrementing n.
 */
import java.io.*;

class T {
    int m(int n) throws IOException {
        try {
            new File("a").getCanonicalFile().toPath();

            new FileReader("b");
        } finally {
        }
        if (n > 0) { n--; }
        return n;
    }
}
