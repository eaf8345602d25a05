package com.hp.nis.util;

/**
 * Thrown for a time span that can't be built; errorCodes says what was wrong.
 */
public class TimeSpanException extends Exception {
    public String errorCodes;

    public TimeSpanException(String errorCodes) {
        super(errorCodes);
        this.errorCodes = errorCodes;
    }
}
