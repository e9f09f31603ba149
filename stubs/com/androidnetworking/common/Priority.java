/*
 * Part of the small replacement for the com.androidnetworking download API, which no registry
 * here serves.
 */
package com.androidnetworking.common;

/**
 * Only MEDIUM exists here; the library's Priority also has LOW, HIGH and IMMEDIATE.
 */
public enum Priority {
    MEDIUM
}
