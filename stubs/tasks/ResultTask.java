/*
 * Stand-in for Play services' Task/TaskCompletionSource: completes once with a result or an
 * exception and hands it to the listeners, whether they were added before or after.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ResultTask {
    private boolean complete;
    private Object result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(Object value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) r.run();
    }

    public ResultTask addOnSuccessListener(Executor executor, U0.f listener) {
        whenDone(() -> {
            if (exception == null) executor.execute(() -> listener.s(result));
        });
        return this;
    }

    /** Without an executor the failure is delivered on the main thread. */
    public ResultTask addOnFailureListener(U0.e_2 listener) {
        whenDone(() -> {
            if (exception != null) TaskExecutors.MAIN_THREAD.execute(() -> listener.n(exception));
        });
        return this;
    }

    private void whenDone(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        r.run();
    }
}
