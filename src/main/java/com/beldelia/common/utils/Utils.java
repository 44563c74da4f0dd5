package com.beldelia.common.utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared generator for all randomString calls.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Sleeps for the given milliseconds; an interrupt ends the sleep early and keeps the flag set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the flag so a caller's loop can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public static String timeStamp() {
        // Always 17 digits, local time to the millisecond. A new format per call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /**
     * Letters and digits only.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // 62 characters to choose from. Length 0 gives an empty string; a negative length
            // throws.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
