package com.beldelia.common.utils;

/**
 * Log output: print and debug go to standard output, error to standard error.
 */
public class Debugger {
    public static void print(String s) {
        System.out.println(s);
    }

    public static void debug(String s) {
        System.out.println(s);
    }

    public static void debug(Exception e) {
        // The stack trace goes to standard output, not standard error.
        e.printStackTrace(System.out);
    }

    public static void error(String s) {
        System.err.println(s);
    }
}
