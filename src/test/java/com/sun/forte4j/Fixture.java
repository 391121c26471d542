package com.sun.forte4j;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The test source tree and ways to run the programs on it. */
public class Fixture {
    public static String root() throws IOException {
        return new File("src/test/resources/fixture").getCanonicalPath();
    }

    public static String file(String relative) throws IOException {
        return root() + File.separator + relative;
    }

    /** Line and column (1-based) of the first occurrence of text in the fixture file. */
    public static int[] at(String relative, String text) throws IOException {
        String[] lines = new String(Files.readAllBytes(new File(file(relative)).toPath())).split("\n");
        for (int i = 0; i < lines.length; i++)
            if (lines[i].contains(text))
                return new int[] { i + 1, lines[i].indexOf(text) + 1 };
        throw new IllegalArgumentException(text);
    }

    /** Runs a main method in this JVM with the given standard input, and returns its output. */
    public static String run(Class main, String[] args, String stdin) throws Exception {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true));
            System.setIn(new ByteArrayInputStream(stdin.getBytes()));
            Method m = main.getMethod("main", String[].class);
            m.invoke(null, (Object) args);
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return buf.toString();
    }

    /** Runs java with this test run's class path and the given arguments; returns its output. */
    public static String java(String... args) throws Exception {
        ArrayList cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
