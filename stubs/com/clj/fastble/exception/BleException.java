/*
 * Replacement for FastBle (not served here): why a connection or write failed.
 */
package com.clj.fastble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
