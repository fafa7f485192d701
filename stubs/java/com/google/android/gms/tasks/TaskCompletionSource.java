// Stand-in for Play services Tasks' TaskCompletionSource: the other stand-ins (Firebase, location)
// complete their tasks through it.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(true, result, null);
    }

    public void setException(Exception e) {
        task.complete(false, null, e);
    }
}
