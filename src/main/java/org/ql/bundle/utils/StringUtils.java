package org.ql.bundle.utils;

public class StringUtils {

    /**
     * The text of s, or "" for null.
     */
    public static String null2Length0(CharSequence s) {
        return s == null ? "" : s.toString();
    }
}
