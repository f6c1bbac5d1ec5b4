/*
 * Both parsers trim the text first, so " 42 " gives 42; 0 comes only from null or a
 * NumberFormatException.
 */
package org.ql.bundle.utils;

/**
 * Lenient parsing: null, blank or malformed text gives 0.
 */
public class NumberUtils {

    public static float str2Float(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static int str2Int(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Out-of-range text such as "3000000000" also throws, so it gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
