/*
 * Logs each message as one line on standard output.
 */
package org.cylenor.willow.core;

import org.cylenor.willow.Logger;

/**
 * A Logger that writes to <code>System.out</code>.
 */
public class SystemOutLogger implements Logger {

    public void log(String message) {
        System.out.println(message);
    }

    public void log(String message, Throwable throwable) {
        System.out.println(message);
        // The stack trace follows its message on the same stream, so the throwable must be
        // non-null.
        throwable.printStackTrace(System.out);
    }
}
