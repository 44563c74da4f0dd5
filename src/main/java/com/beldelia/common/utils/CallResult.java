package com.beldelia.common.utils;

/**
 * Outcome of a call: the error flag plus the message and exception it was made with.
 */
public class CallResult {
    public boolean error;
    public String message;
    public Exception exception;

    /**
     * Private, so results come only from the factories below; success never carries an exception.
     */
    private CallResult(boolean error, String message, Exception exception) {
        this.error = error;
        this.message = message;
        this.exception = exception;
    }

    public static CallResult success() {
        // Message is empty, not null.
        return success("");
    }

    public static CallResult success(String message) {
        return new CallResult(false, message, null);
    }

    public static CallResult error(String message) {
        return error(message, null);
    }

    public static CallResult error(String message, Exception e) {
        return new CallResult(true, message, e);
    }
}
