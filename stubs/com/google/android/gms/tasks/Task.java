// Stand-in for Google Play services tasks: a finished result whose listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Always finished when built, unlike a Play services Task, which can still be pending.
 */
public class Task<TResult> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (mException == null) {
            mHandler.post(() -> listener.onSuccess(mResult));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (mException != null) {
            mHandler.post(() -> listener.onFailure(mException));
        }
        return this;
    }
}
