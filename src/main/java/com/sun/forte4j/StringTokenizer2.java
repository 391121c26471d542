package com.sun.forte4j;

/**
 * String helpers beside java.util.StringTokenizer.
 */
public class StringTokenizer2 {

    /** Joins the strings of the values, separated by the delimiter. */
    public static String delimitedString(Object[] values, String delimiter) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(delimiter);
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
