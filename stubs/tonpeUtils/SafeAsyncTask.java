// Replacement for the maker's utility library class tonpeUtils.SafeAsyncTask: call() runs on a background executor;
// onSuccess (or onThrowable when call() or onSuccess throws) and then onFinally run on the main looper.
package tonpeUtils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class SafeAsyncTask<T> {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public abstract T call() throws Exception;

    protected void onSuccess(T t) throws Exception {
    }

    protected void onThrowable(Throwable t) throws RuntimeException {
        Log.e("SafeAsyncTask", "task failed", t);
    }

    protected void onFinally() throws RuntimeException {
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = call();
                } catch (Throwable t) {
                    error = t;
                }
                final T r = result;
                final Throwable e = error;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (e != null) {
                                onThrowable(e);
                            } else {
                                try {
                                    onSuccess(r);
                                } catch (Exception ex) {
                                    onThrowable(ex);
                                }
                            }
                        } finally {
                            onFinally();
                        }
                    }
                });
            }
        });
    }
}
