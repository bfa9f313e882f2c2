// Stand-in for the Facebook SDK (a plain local stand-in for its services):
// SDK start and log switches. With debug on, the stand-ins log the enabled behaviours to logcat.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        System.out.println("Facebook stand-in: SDK initialized");
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    /** Whether the stand-ins log messages of this behaviour. */
    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }
}
