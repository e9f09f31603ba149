/*
 * Part of the small replacement for the com.androidnetworking download API, which no registry
 * here serves: why a download failed.
 */
package com.androidnetworking.error;

/**
 * Keeps only a message or a cause; the library's ANError also offers an error code, an error body
 * and an error detail, which this stub lacks.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
