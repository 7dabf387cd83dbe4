/*
 * Runs work in the AsyncTask style. execute stores the params in the WorkerCallable and submits
 * the FutureTask to NetworkTask.EXECUTOR. The worker thread runs doInBackground, and the future's
 * done hook posts either the result or a cancel notice to the static handler. The handler then
 * calls onPostExecute, onProgressUpdate or NetworkTask.onCancelled on its own thread. status moves
 * from PENDING to RUNNING in execute, and from RUNNING to FINISHED only when a result message is
 * handled.
 */
package app.ping;

import android.os.Handler;
import android.os.Message;

import app.ads.interstitial.mopub.ApiHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs doInBackground once on NetworkTask.EXECUTOR. Results, progress and cancellation are posted
 * to handler with message codes 1, 2 and 3.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Made with the no-argument Handler constructor when the class loads, so it binds to the
     * Looper of the loading thread, and that thread must have one.
     */
    public static final InternalHandler handler = new InternalHandler();
    public final BackgroundTask.WorkerCallable<Params, Result> worker;
    public final FutureTask<Result> future;
    /**
     * volatile because execute writes it on the caller's thread, while the handler writes FINISHED
     * on the handler's thread.
     */
    public volatile BackgroundTask.Status status;

    public BackgroundTask() {
        this.status = BackgroundTask.Status.PENDING;
        this.worker = new BackgroundTask.WorkerCallable<Params, Result>() {
            public Result call() {
                // params were set in execute before the future was submitted; submitting to an
                // executor makes that write visible to the worker thread.
                return BackgroundTask.this.doInBackground(this.params);
            }
        };
        this.future = new FutureTask<Result>(this.worker) {
            public void done() {
                Object result = null;

                try {
                    // get does not block here, because done runs only after the future has
                    // completed.
                    result = this.get();
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                    // A failure inside doInBackground is rethrown on the worker thread, and no
                    // message is posted.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // A cancelled future posts code 3 with null data and returns, so no result
                    // message follows.
                    BackgroundTask.handler.obtainMessage(3, new BackgroundTask.TaskResult(BackgroundTask.this, (Object[]) null)).sendToTarget();
                    return;
                } catch (Throwable e) {
                }

                // Also reached after a swallowed InterruptedException, in which case the posted
                // result is null.
                BackgroundTask.handler.obtainMessage(1, new BackgroundTask.TaskResult(BackgroundTask.this, new Object[]{result})).sendToTarget();
            }
        };
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public final void publishProgress(Progress... values) {
        handler.obtainMessage(2, new BackgroundTask.TaskResult(this, values)).sendToTarget();
    }

    public final boolean isCancelled() {
        return this.future.isCancelled();
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        // A second call throws, whether the first run is still going or has finished.
        if (this.status != BackgroundTask.Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        this.status = Status.RUNNING;
        this.worker.params = params;
        // Only NetworkTask subclasses are run; they share its executor.
        NetworkTask task = (NetworkTask) this;
        // If the executor is null or rejects the future, execute returns null and status stays
        // RUNNING, so any later execute call throws.
        ThreadPoolExecutor executor = NetworkTask.EXECUTOR;
        if (executor != null) {
            try {
                executor.execute(this.future);
                return this;
            } catch (Throwable e) {
                ApiHelper.reportException(e);
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Message payload pairing a task with its data. For code 1 the result is the only element; for
     * code 3 data is null.
     */
    public static class TaskResult<Data> {
        public final BackgroundTask task;
        public final Data[] data;

        public TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        /**
         * Set once in execute and read by call on the worker thread.
         */
        public Params[] params;

        public WorkerCallable() {
        }
    }

    public static class InternalHandler extends Handler {
        public InternalHandler() {
        }

        public void handleMessage(Message msg) {
            BackgroundTask.TaskResult result = (BackgroundTask.TaskResult)msg.obj;
            switch (msg.what) {
                case 1:
                    BackgroundTask task = result.task;
                    Object data = result.data[0];
                    // A task that was cancelled gets null in onPostExecute even if doInBackground
                    // returned a value.
                    if (task.isCancelled()) {
                        data = null;
                    }

                    task.onPostExecute(data);
                    // FINISHED is set only after onPostExecute returns. Cancellation through code
                    // 3 leaves status at RUNNING.
                    task.status = Status.FINISHED;
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
                case 3:
                    ((NetworkTask)result.task).onCancelled();
            }

        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }
}
