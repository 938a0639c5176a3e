/*
 * Stand-in for Play services' PendingResult: the result is worked out when it is delivered to the
 * callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R> {

    private final Callable<R> result;

    public PendingResult(Callable<R> result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(result.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
