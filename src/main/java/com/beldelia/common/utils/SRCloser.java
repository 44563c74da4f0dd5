package com.beldelia.common.utils;

public class SRCloser {
    /**
     * Closes a statement or result set; null is ignored and a failure is not reported.
     */
    public static void close(AutoCloseable c) {
        if (c == null) return;
        try {
            // A failing close is dropped so the caller's next close still runs.
            c.close();
        } catch (Exception e) {
        }
    }
}
