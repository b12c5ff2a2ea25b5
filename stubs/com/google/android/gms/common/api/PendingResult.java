/*
 * Stand-in for Play services' com.google.android.gms.common.api.PendingResult (Play services is
 * not here). The result is ready at once and goes to the callback on the main looper.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.GmsStandIn;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        GmsStandIn.post(() -> callback.onResult(result));
    }
}
