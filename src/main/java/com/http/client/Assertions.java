/*
 * Two checks that throw: an AssertionError with the message when a condition is false, and an
 * IllegalArgumentException naming the parameter when a reference is null. Otherwise the reference
 * is returned.
 */
package com.http.client;

class Assertions {
    public static void assertTrue(boolean expression, String message) {
        if (!expression) {
            throw new AssertionError(message);
        }
    }

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new java.lang.IllegalArgumentException(name + " should not be null!");
        }
        return reference;
    }
}
