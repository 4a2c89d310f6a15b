package com.samsung.android.sdk.pen.recognizer;

/**
 * @brief SpenUninitializedException
 *   Uninitialized object exception
 */
@SuppressWarnings("serial")
public class SpenUninitializedException extends RuntimeException {
    /**
     * @param message Error message
     */
    public SpenUninitializedException(String message) {
        super(message);
    }
}
