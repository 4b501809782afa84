// Plain stand-in for the Play services task API the app's location calls return: Google Play
// services are absent here. Tasks here are finished when made (see Tasks).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished piece of work: a result, or the exception it failed with. */
public final class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** On success, the listener gets the result on the main looper. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            mainHandler.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /** On failure, the listener gets the exception on the main looper. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            mainHandler.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
