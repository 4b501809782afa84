// Plain stand-in for the Play services task API the app's location calls return: Google Play
// services are absent here.
package com.google.android.gms.tasks;

/** Makes finished tasks (for the location stand-ins). */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
