// Stand-in for Play services Tasks' RuntimeExecutionException: Task.getResult() of a failed task
// throws it with the failure as its cause (callers read getCause()).
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
