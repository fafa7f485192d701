// Stand-in for Play services Tasks' Task: the Play services library is not used here (its host
// app is not on this device). Completed by TaskCompletionSource from any thread; listeners run on
// the main looper, also when added after completion. A listener added with an Activity is dropped
// when that activity stops.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Unlike the SDK's abstract Task, this is a concrete class finished through the package-private
 * complete(), with no way to cancel it, so it never reports a canceled task.
 */
public class Task<TResult> {

    private static final int COMPLETE = 0;
    private static final int SUCCESS = 1;
    private static final int FAILURE = 2;

    private boolean complete;
    private boolean successful;
    private TResult result;
    private Exception exception;
    private final List<Entry> pending = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && successful;
    }

    /**
     * This is always false in this stub, where the SDK answers true for a task that was canceled.
     */
    public boolean isCanceled() {
        return false;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return add(null, listener, COMPLETE);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return add(activity, listener, COMPLETE);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return add(null, listener, SUCCESS);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return add(activity, listener, SUCCESS);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return add(null, listener, FAILURE);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return add(activity, listener, FAILURE);
    }

    /**
     * The listener is dropped unused, unlike the SDK, which calls it once the task is canceled.
     */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        // No task here is ever canceled.
        return this;
    }

    void complete(boolean success, TResult value, Exception e) {
        List<Entry> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            successful = success;
            result = value;
            exception = success ? null : (e != null ? e : new CancellationException());
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Entry entry : toRun) {
            post(entry);
        }
    }

    private Task<TResult> add(Activity activity, Object listener, int kind) {
        Entry entry = new Entry(activity, listener, kind);
        boolean done;
        synchronized (this) {
            done = complete;
            if (!done) {
                pending.add(entry);
            }
        }
        if (activity != null) {
            entry.watch();
        }
        if (done) {
            post(entry);
        }
        return this;
    }

    private void post(final Entry entry) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                entry.unwatch();
                if (!entry.dropped) {
                    fire(entry);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void fire(Entry entry) {
        if (entry.kind == COMPLETE) {
            ((OnCompleteListener<TResult>) entry.listener).onComplete(this);
        } else if (entry.kind == SUCCESS && isSuccessful()) {
            ((OnSuccessListener<TResult>) entry.listener).onSuccess(result);
        } else if (entry.kind == FAILURE && !isSuccessful()) {
            ((OnFailureListener) entry.listener).onFailure(exception);
        }
    }

    /** One listener; an activity-scoped one is dropped when its activity stops. */
    private static class Entry implements Application.ActivityLifecycleCallbacks {
        final Activity activity;
        final Object listener;
        final int kind;
        volatile boolean dropped;
        private boolean watching;

        Entry(Activity activity, Object listener, int kind) {
            this.activity = activity;
            this.listener = listener;
            this.kind = kind;
        }

        void watch() {
            // An activity with no Application yet is not watched, so its listener is never
            // dropped, unlike the SDK, which removes activity-scoped listeners in onStop.
            if (activity.getApplication() != null) {
                activity.getApplication().registerActivityLifecycleCallbacks(this);
                watching = true;
            }
        }

        void unwatch() {
            if (watching) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                watching = false;
            }
        }

        @Override
        public void onActivityStopped(Activity stopped) {
            if (stopped == activity) {
                dropped = true;
                unwatch();
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            onActivityStopped(destroyed);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
