package com.mitavik.mobile.lingvo.engine;

/**
 * A licence could not be obtained (for example, the licensing server refused a purchase).
 */
public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
